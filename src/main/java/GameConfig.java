/**
 * The progress kept between screens: the level being played (1-16), its state, and each level's
 * entry (-1 locked, 0 open, 1 and 2 stages won, 3 finished). SaveManager stores the level and state
 * as record 2 of store "game", and saveData as record 1.
 */
public final class GameConfig {
    private static byte level = 1;
    private static byte state = 1;

    /** One entry per level, kept equal to saveData. */
    public static final byte[] levelStates = new byte[16];
    /** What SaveManager.saveGame writes as the progress record. */
    public static final byte[] saveData = new byte[16];

    public static void applySettings(byte[] settings) {
        // settings needs at least two bytes, level then state, taken as they are with no range
        // check.
        level = settings[0];
        state = settings[1];
    }

    public static byte getLevel() {
        return level;
    }

    public static void setLevel(byte value) {
        level = value;
    }

    public static byte getState() {
        return state;
    }

    public static void setState(byte value) {
        state = value;
    }

    /** The level's index into levelStates and saveData. */
    public static int getCurrentIndex() {
        // Level 1 is index 0, level 16 index 15.
        return level - 1;
    }

    /** Every level but the last is finished, which opens the last one. */
    public static boolean isComplete() {
        // Stops one short of the end: the last level's own entry is never looked at.
        for (int i = 0; i < levelStates.length - 1; i++) {
            if (levelStates[i] != 3) {
                return false;
            }
        }
        return true;
    }
}
