/*
 * Plays level 1 from the ice map with one shared canvas. The tests run in name order, so each one
 * continues the stage, level and save the last one left. Solver.play wins a stage by pressing keys
 * through Phone.press, and lose makes a push whose chain leaves another penguin standing; both
 * then wait on the screen's private state field. The checks cover what a won stage saves,
 * replaying a lost stage with the same layout, the return to the map after stage 3, the exits
 * through the level menu, and a game hidden in the middle of a push.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level screen, entered from the ice map as a player does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    /**
     * The values the screen's state field takes: playing, chain falling, won, lost and the level
     * menu.
     */
    private static final int PLAYING = 0;
    private static final int FALLING = 1;
    private static final int WON = 2;
    private static final int LOST = 3;
    private static final int MENU = 4;

    private static GameCanvas canvas;
    /**
     * Presses go through Phone.press, so Solver's keys wait until the canvas takes keys.
     */
    private static final Solver.Keys KEYS = key -> Phone.press(canvas, key);

    @BeforeClass
    public static void start() {
        canvas = Phone.startToMainMenu(0, false);
        // With no progress saved, 5 on PLAY leads straight to the map; no second menu appears.
        Phone.press(canvas, '5');
        Phone.awaitMapIdle(canvas);
        Phone.enterLevel(canvas);
    }

    private static int state() {
        return Phone.number(canvas.mapScreen, "state");
    }

    private static void win() {
        Solver.play(canvas.mapScreen, KEYS);
        Phone.await("the stage won", () -> state() == WON);
    }

    /** Pushes the first penguin from beside it, the other one still standing. */
    private static void lose() {
        // Cells are row-major on a 7 by 7 field, so the first non-zero cell is the topmost,
        // leftmost penguin.
        byte[] kinds = (byte[]) Phone.get(canvas.mapScreen, "kinds");
        int cell = 0;
        while (kinds[cell] == 0) {
            cell++;
        }
        // In column 0 there is no cell to the left, so Inuk stands right of the penguin and faces
        // left (direction 1). For example, cell 14 gives pusher cell 15. In any other column he
        // stands left and faces right (direction 0).
        int side = cell % 7 == 0 ? 1 : 0;
        Solver.walk(canvas.mapScreen, KEYS, side == 0 ? cell - 1 : cell + 1);
        Solver.face(canvas.mapScreen, KEYS, side);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.await("the stage lost", () -> state() == LOST);
    }

    @Test
    public void a_winAStageSavesItAndNextPlaysTheNextStage() {
        assertEquals(1, Phone.number(canvas.mapScreen, "stage"));
        win();
        assertEquals(1, GameConfig.levelStates[0]);
        assertEquals(1, SaveManager.loadGame()[0]);
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertEquals(2, Phone.number(canvas.mapScreen, "stage"));
        assertEquals(PLAYING, state());
    }

    @Test
    public void b_loseAStageAndPlayItAgain() {
        // The layout is copied before the loss, so the assert after replay compares it with the
        // stage as it first was.
        byte[] layout = ((byte[]) Phone.get(canvas.mapScreen, "kinds")).clone();
        lose();
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertEquals(PLAYING, state());
        assertEquals(2, Phone.number(canvas.mapScreen, "stage"));
        assertArrayEquals(layout, (byte[]) Phone.get(canvas.mapScreen, "kinds"));
    }

    @Test
    public void c_winningStage3GoesBackToTheMapWhichThawsTheFieldsAbove() {
        win();
        Phone.press(canvas, Phone.LEFT_SOFT);
        win();
        // Level 1's saved state follows the stages won: 1 after the first, 3 after the third.
        assertEquals(3, SaveManager.loadGame()[0]);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.awaitMapIdle(canvas);
        assertEquals(6, ((int[]) Phone.get(canvas.iceMapScreen, "ices"))[0]);
        assertEquals(0, GameConfig.levelStates[1]);
        assertEquals(0, GameConfig.levelStates[2]);
    }

    @Test
    public void d_exitWhenLostAndTheLevelMenusMapAndMainMenu() {
        // a finished level is played again from stage 1
        Phone.enterLevel(canvas);
        assertEquals(1, Phone.number(canvas.mapScreen, "stage"));
        lose();
        // On a lost stage the right soft key leaves the level for the map instead of replaying it.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.awaitMapIdle(canvas);
        Phone.enterLevel(canvas);
        // 1 opens the level menu and 5 resumes. The string 185 picks the menu's second item, which
        // leads to the map, and 1885 picks the third, which leads to the main menu.
        Phone.press(canvas, '1');
        assertEquals(MENU, state());
        Phone.press(canvas, '5');
        assertEquals(PLAYING, state());
        Phone.press(canvas, "185");
        Phone.awaitMapIdle(canvas);
        Phone.enterLevel(canvas);
        Phone.press(canvas, "1885");
        Phone.await("the main menu", () -> Phone.screen(canvas) == 2 && Phone.menuState(canvas) == 0);
        Phone.press(canvas, '5');
        Phone.await("the second menu", () -> Phone.menuState(canvas) == 1);
        Phone.press(canvas, '5');
        Phone.awaitMapIdle(canvas);
    }

    @Test
    public void e_theGameHiddenInMidPushResumesWhereItWas() {
        Phone.enterLevel(canvas);
        // The pushing key skips Phone.press's waits, and hideNotify follows at once, so the game
        // hides while the chain is still falling.
        Solver.play(canvas.mapScreen, key -> {
            if (key != Phone.RIGHT_SOFT) {
                Phone.press(canvas, key);
                return;
            }
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            canvas.hideNotify();
        });
        assertEquals(MENU, state());
        // The falling count is unchanged after 600 ms, which shows the chain does not advance
        // while the game is hidden.
        int falling = Phone.number(canvas.mapScreen, "falling");
        Phone.pause(600);
        assertEquals(falling, Phone.number(canvas.mapScreen, "falling"));
        // The first 5 ends the pause screen and leaves the level menu up. The second 5 resumes
        // play, and the chain runs on to a win.
        Phone.press(canvas, '5');
        assertEquals(false, canvas.isHidden());
        assertEquals(MENU, state());
        Phone.press(canvas, '5');
        Phone.await("the stage won", () -> state() == WON);
    }
}
