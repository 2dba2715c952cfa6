/*
 * Checks the level screen's rules on layouts built for each test. stage writes a one-row layout
 * into level 1's first stage and builds a MapScreen on the shared canvas, which is left at the
 * language list. Keys go straight to the screen's onKeyPressed and onKeyReleased, and runChain
 * calls update until the chain stops falling, so no test waits on the game's timing. The tests
 * read the screen's private state, fallen, kinds, carried and cursor fields by reflection. The
 * last test plays every entry of STAGES through Solver.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level screen's rules, on layouts of their own, with its keys and updates called in turn. */
public class RulesTest {
    private static final int PLAYING = 0;
    private static final int FALLING = 1;
    private static final int WON = 2;
    private static final int LOST = 3;

    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
        Phone.await("the language list", () -> canvas.introScreen != null && canvas.introScreen.state == 3);
    }

    /**
     * Calls the screen's handlers directly, with no canvas and no waiting, so each press has taken
     * effect when press returns.
     */
    private static Solver.Keys keys(MapScreen screen) {
        return key -> {
            screen.onKeyPressed(key);
            screen.onKeyReleased(key);
        };
    }

    /** A stage of level 1 with row 3 as given and the rest ice. */
    private static MapScreen stage(String row3) {
        // Builds a 49-cell layout: 21 cells for rows 0 to 2, row 3 padded with dots or cut to 7
        // cells, then 21 more. For example, .pp.p becomes .pp.p.. in cells 21 to 27.
        MapScreen.STAGES[0] = "....................." + (row3 + ".......").substring(0, 7) + "---------------------".replace('-', '.');
        // Level 1 with state 1 makes the new screen load STAGES[0], the entry just written.
        GameConfig.setLevel((byte) 1);
        GameConfig.setState((byte) 1);
        return new MapScreen(canvas);
    }

    /** Walks to the cell left of row 3's first, faces right and pushes; the chain runs to its end. */
    private static int pushFromTheLeft(MapScreen screen, int column) {
        // Row 3 starts at cell 21, so for column 1 Inuk walks to cell 21, faces right (direction
        // 0) and pushes with the right soft key.
        Solver.walk(screen, keys(screen), 21 + column - 1);
        Solver.face(screen, keys(screen), 0);
        keys(screen).press(Phone.RIGHT_SOFT);
        return runChain(screen);
    }

    private static int runChain(MapScreen screen) {
        // At most 20 updates are run. A chain that is still falling after them comes back as
        // FALLING and fails the caller's assert.
        for (int i = 0; i < 20 && Phone.number(screen, "state") == FALLING; i++) {
            screen.update();
        }
        return Phone.number(screen, "state");
    }

    private static boolean fallen(MapScreen screen, int column) {
        return ((boolean[]) Phone.get(screen, "fallen"))[21 + column];
    }

    @Test
    public void eachPenguinKnocksDownTheNextAndAGapEndsTheChain() {
        MapScreen chain = stage(".ppp");
        assertEquals(WON, pushFromTheLeft(chain, 1));
        MapScreen gap = stage(".pp.p");
        // In .pp.p the gap at column 3 ends the chain, so column 2 falls, column 4 stays up and
        // the stage is lost.
        assertEquals(LOST, pushFromTheLeft(gap, 1));
        assertTrue(fallen(gap, 2));
        assertFalse(fallen(gap, 4));
    }

    @Test
    public void aFatPenguinStopsTheChainAndNeedNotFall() {
        // A fat penguin at the end of the line ends the chain without falling, and the stage is
        // still won. Between two penguins it cuts off the one beyond it.
        MapScreen behind = stage(".ppf");
        assertEquals(WON, pushFromTheLeft(behind, 1));
        assertFalse(fallen(behind, 3));
        MapScreen between = stage(".pfp");
        assertEquals(LOST, pushFromTheLeft(between, 1));
        assertFalse(fallen(between, 3));
        // pushed itself, it does not fall and the push is spent
        assertEquals(LOST, pushFromTheLeft(stage(".fp"), 1));
    }

    @Test
    public void theKingMustFallLast() {
        // With the king second in line it falls last and the stage is won; with the king first it
        // is lost.
        assertEquals(LOST, pushFromTheLeft(stage(".kp"), 1));
        assertEquals(WON, pushFromTheLeft(stage(".pk"), 1));
    }

    @Test
    public void aPenguinIsMovedOnceAtMost() {
        // The penguin at 22 is picked up with 5 and put down at 24. A further 5 there leaves
        // carried empty and the penguin in place, so a moved penguin cannot be taken again.
        MapScreen screen = stage(".p");
        Solver.walk(screen, keys(screen), 22);
        keys(screen).press('5');
        Solver.walk(screen, keys(screen), 24);
        keys(screen).press('5');
        keys(screen).press('5');
        assertEquals(EMPTY_CARRIED, Phone.number(screen, "carried"));
        assertEquals(1, ((byte[]) Phone.get(screen, "kinds"))[24]);
        assertEquals(PLAYING, Phone.number(screen, "state"));
    }

    /**
     * carried's value when Inuk holds nothing.
     */
    private static final int EMPTY_CARRIED = 0;

    @Test
    public void thereIsOnePushAStage() {
        MapScreen screen = stage(".p.p");
        Solver.walk(screen, keys(screen), 21);
        Solver.face(screen, keys(screen), 0);
        // From 21 facing right the push starts at 22. The chain stops at the gap, so the penguin
        // at column 3 stays up.
        keys(screen).press(Phone.RIGHT_SOFT);
        // while the chain runs Inuk neither walks nor pushes again
        keys(screen).press('6');
        keys(screen).press('6');
        keys(screen).press(Phone.RIGHT_SOFT);
        // The cursor still at 21 shows the 6s pressed during the chain did not move Inuk.
        assertEquals(21, Phone.number(screen, "cursor"));
        assertEquals(LOST, runChain(screen));
        assertFalse(fallen(screen, 3));
    }

    @Test
    public void everyStageCanBeWon() {
        // Each stage is copied into slot 0 in turn, and the clone lets slot 0 be restored at the
        // end. The message counts three stages a level: i = 4 gives stage 2-2.
        String[] stages = MapScreen.STAGES.clone();
        for (int i = 0; i < stages.length; i++) {
            MapScreen.STAGES[0] = stages[i];
            GameConfig.setLevel((byte) 1);
            GameConfig.setState((byte) 1);
            MapScreen screen = new MapScreen(canvas);
            Solver.play(screen, keys(screen));
            assertEquals("stage " + (i / 3 + 1) + "-" + (i % 3 + 1), WON, runChain(screen));
        }
        MapScreen.STAGES[0] = stages[0];
    }
}
