/*
 * Drives the ice map through one shared canvas started in cheat mode. The tests run in name order,
 * so each one starts where the one before left Inuk and the saved progress. Keys go through walk,
 * which waits after every key until the map is at rest. field and ices read the map's private
 * currentField and ices by reflection. The checks cover what finishing a level thaws and opens,
 * how keys move Inuk between fields, what cheats 7 and 1 write to levelStates and to the save, and
 * entering a level and leaving again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ice map, with cheat mode on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IceMapTest {
    /**
     * The one canvas every test here shares; start sets it once for the whole class.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        // Picks the first language, answers the music prompt with the right soft key (music off),
        // then turns cheat mode on and presses PLAY.
        canvas = Phone.startToMainMenu(0, false);
        Phone.cheatAndPlay(canvas);
    }

    private static int field() {
        return Phone.number(canvas.iceMapScreen, "currentField");
    }

    private static int[] ices() {
        return (int[]) Phone.get(canvas.iceMapScreen, "ices");
    }

    /**
     * Waiting for the map to rest after each key means the next key never lands mid-walk, and the
     * asserts read a settled field.
     */
    private static void walk(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            Phone.press(canvas, keys.charAt(i));
            Phone.awaitMapIdle(canvas);
        }
    }

    @Test
    public void a_finishingALevelThawsItsFieldAndOpensTheTwoAboveIt() {
        assertEquals(5, ices()[0]);
        walk("2");
        assertEquals(1, field());
        // Cheat 3 raises ices[0] from 5 to 6 and sets level 1's state to 3. Levels 2 and 3 now
        // read 0, and the save's entry for level 3 matches that.
        walk("3");
        assertEquals(6, ices()[0]);
        assertEquals(3, GameConfig.levelStates[0]);
        assertEquals(0, GameConfig.levelStates[1]);
        assertEquals(0, GameConfig.levelStates[2]);
        assertEquals(0, SaveManager.loadGame()[2]);
    }

    @Test
    public void b_walkUpSidewaysAndDownBetweenOpenFields() {
        // up goes the way Inuk faces, right at first; a sideways key first turns him
        walk("2");
        assertEquals(3, field());
        walk("4");
        assertEquals(3, field());
        walk("4");
        assertEquals(2, field());
        walk("8");
        assertEquals(1, field());
    }

    @Test
    public void c_cheat7FinishesAllButTheLastLevelAndLeavesLevel13OneStageShort() {
        walk("7");
        // Index 12 (level 13) stays at 2 and index 15 stays at 0; every other entry becomes 3. The
        // saved array equals the one in memory.
        byte[] expected = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 0};
        assertArrayEquals(expected, GameConfig.levelStates);
        assertArrayEquals(expected, SaveManager.loadGame());
    }

    @Test
    public void d_cheat1OpensEveryLevelAndTheWayToTheLastField() {
        walk("1");
        assertEquals(3, GameConfig.levelStates[15]);
        // 1 to 2 to 5 to 9 to 13, then through a waypoint to field 22
        walk("4262242");
        assertEquals(13, field());
        walk("2");
        assertEquals(22, field());
        assertEquals(16, GameConfig.getLevel());
    }

    @Test
    public void e_enterALevelThroughTheClosingCircleAndGoBackToTheMenu() {
        walk("8");
        int field = field();
        // Walking down once with 8 picks the field, and the level entered takes its number, so the
        // level must equal the field read just before.
        MapScreen level = Phone.enterLevel(canvas);
        assertEquals(field, GameConfig.getLevel());
        assertEquals(1, GameConfig.getState());
        assertEquals(0, Phone.number(level, "state"));
        // 1 opens the level's menu; 8 then 5 picks its second item, which leads back to the ice
        // map.
        Phone.press(canvas, '1');
        Phone.press(canvas, "85");
        Phone.awaitMapIdle(canvas);
        Phone.toMainMenu(canvas);
    }
}
