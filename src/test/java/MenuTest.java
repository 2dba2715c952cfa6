/*
 * Exercises the main menu through one shared canvas, started in the first language with music off.
 * The tests run in name order, and each one returns the cursor to PLAY for the next. pixel paints
 * the canvas into an image and reads back one colour; cheatBoxShows uses it to tell whether the
 * frame of the cheat entry is drawn. Other checks read the menu's private fields by reflection and
 * the records SaveManager returns. They cover cheat toggling, paging help and info, options, the
 * first PLAY, NEW GAME, and the pause screen shown while the game is hidden.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's items; each test starts and ends in the main menu with the cursor on PLAY. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.startToMainMenu(0, false);
    }

    /** The colour of one pixel of what the canvas paints now. */
    private static int pixel(int x, int y) {
        // A fresh 240 by 320 image gets the whole frame. Masking with 0xffffff drops the alpha
        // byte, so the result compares with plain RGB values.
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    private static boolean cheatBoxShows() {
        // the white frame's top left corner
        return pixel(2, 160 - (TextRenderer.getLineHeight() + 8) / 2 + 2) == 0xffffff;
    }

    @Test
    public void a_cheatCodeTurnsCheatModeOnWithItsBoxAndAgainOff() {
        assertFalse(cheatBoxShows());
        Phone.press(canvas, "#3376#");
        assertTrue(canvas.isCheatEnabled());
        assertTrue(cheatBoxShows());
        // a fifth digit ends the entry without a toggle
        Phone.press(canvas, "#33761");
        assertTrue(canvas.isCheatEnabled());
        Phone.press(canvas, "#3376#");
        assertFalse(canvas.isCheatEnabled());
        assertFalse(cheatBoxShows());
    }

    @Test
    public void b_helpAndInfoPageWith2And8AndGoBackWithTheLeftSoftKey() {
        // Down twice and select opens help. Each 8 moves listOffset on by 5 and stops at 15; 2
        // moves it back by 5.
        Phone.press(canvas, "885");
        Phone.await("the help", () -> Phone.menuState(canvas) == 3);
        Phone.press(canvas, '8');
        assertEquals(5, Phone.number(canvas.menuScreen, "listOffset"));
        // no page past the last
        Phone.press(canvas, "888");
        assertEquals(15, Phone.number(canvas.menuScreen, "listOffset"));
        Phone.press(canvas, '2');
        assertEquals(10, Phone.number(canvas.menuScreen, "listOffset"));
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.await("the main menu", () -> Phone.menuState(canvas) == 0);
        Phone.press(canvas, "85");
        Phone.await("the info", () -> Phone.menuState(canvas) == 4);
        Phone.press(canvas, '8');
        assertEquals(5, Phone.number(canvas.menuScreen, "listOffset"));
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.await("the main menu", () -> Phone.menuState(canvas) == 0);
        // The cursor is left on the fourth item (info), so three presses of 2 bring it back to
        // PLAY.
        Phone.press(canvas, "222");
    }

    @Test
    public void c_optionsPickALanguageAndTurnSoundOnAndSaveOnLeaving() {
        Phone.press(canvas, "85");
        Phone.await("the options", () -> Phone.menuState(canvas) == 2);
        Phone.press(canvas, '5');
        Phone.await("the language picker", () -> Phone.menuState(canvas) == 5);
        Phone.press(canvas, "885");
        Phone.await("the options", () -> Phone.menuState(canvas) == 2);
        assertEquals(2, canvas.getLanguage());
        // The saved state is music then language. Picking language 2 is saved at once, while music
        // stays 0 until the options are left.
        assertArrayEquals(new byte[] {0, 2}, SaveManager.loadState());
        // Down to the next option and select turns music on; the save only shows it after the left
        // soft key.
        Phone.press(canvas, "85");
        assertTrue(canvas.isMusicEnabled());
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.await("the main menu", () -> Phone.menuState(canvas) == 0);
        assertArrayEquals(new byte[] {1, 2}, SaveManager.loadState());
        Phone.press(canvas, '2');
    }

    @Test
    public void d_playFirstTimeWritesFreshProgressAndOpensTheMap() {
        Phone.cheatAndPlay(canvas);
        // A first PLAY writes 0 for level 1, -1 for levels 2 to 15 and 0 for the last entry.
        assertArrayEquals(new byte[] {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0}, SaveManager.loadGame());
        // the map's cheat 3 finishes level 1
        Phone.press(canvas, '3');
        Phone.awaitMapIdle(canvas);
        Phone.toMainMenu(canvas);
    }

    @Test
    public void e_newGameAsksFirstThenResetsTheProgress() {
        Phone.press(canvas, '5');
        Phone.await("the second menu", () -> Phone.menuState(canvas) == 1);
        Phone.press(canvas, "85");
        Phone.await("the new game prompt", () -> Phone.menuState(canvas) == 8);
        // Level 1's 3 from the previous test is still saved while the prompt shows. Only the left
        // soft key's yes resets it to 0, both saved and in memory.
        assertEquals(3, SaveManager.loadGame()[0]);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.awaitMapIdle(canvas);
        assertEquals(0, SaveManager.loadGame()[0]);
        assertEquals(0, GameConfig.levelStates[0]);
    }

    @Test
    public void f_hiddenTheGameShowsThePauseScreenUntil5IsReleased() {
        Phone.toMainMenu(canvas);
        canvas.hideNotify();
        assertTrue(canvas.isHidden());
        // While hidden, the canvas paints the pause screen, whose top-left pixel has this colour.
        assertEquals(0x74b5fd, pixel(0, 0));
        // other keys do nothing while paused
        Phone.press(canvas, '8');
        assertTrue(canvas.isHidden());
        // selected still at 0 shows the 8 pressed during the pause never reached the menu.
        assertEquals(0, Phone.number(canvas.menuScreen, "selected"));
        Phone.press(canvas, '5');
        assertFalse(canvas.isHidden());
        // the menu's music starts again a while after the game is back
        assertTrue(canvas.musicResumePending);
    }
}
