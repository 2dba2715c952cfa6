/*
 * Persists settings and game progress in MIDP record stores. Each call opens the store, works on
 * it and closes it, so the shared static field only matters during a call. The "states" store
 * holds one two-byte record from the intro: music flag and language. The "game" store holds record
 * 1, 16 bytes of game data, and record 2, two settings bytes; loadGame and resetGame push these
 * into GameConfig, and saveGame reads them back from GameConfig. Errors are printed and never
 * rethrown.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager {
    private static RecordStore store;

    /**
     * Returns record 1, or null if the store is empty or an error occurs. Record ids in a new
     * store start at 1.
     */
    public static byte[] loadState() {
        try {
            byte[] data = null;
            SaveManager.store = RecordStore.openRecordStore("states", true);
            if (SaveManager.store.getNumRecords() != 0) {
                data = SaveManager.store.getRecord(1);
            }
            SaveManager.store.closeRecordStore();
            return data;
        }
        catch (RecordStoreNotOpenException e1) {
            e1.printStackTrace();
        }
        catch (RecordStoreException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Always writes exactly two bytes from offset 0, so data must hold at least two. The first
     * save adds record 1, and later saves overwrite it.
     */
    public static void saveState(byte[] data) {
        try {
            SaveManager.store = RecordStore.openRecordStore("states", true);
            if (SaveManager.store.getNumRecords() == 0) {
                SaveManager.store.addRecord(data, 0, 2);
            }
            else {
                SaveManager.store.setRecord(1, data, 0, 2);
            }
            SaveManager.store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e1) {
            e1.printStackTrace();
        }
        catch (RecordStoreException arg) {
            arg.printStackTrace();
        }
    }

    /**
     * On first use it seeds the store with default data (0, fourteen -1 bytes, 0) and default
     * settings {1,1}. Adding them in that order gives them ids 1 and 2.
     */
    public static byte[] loadGame() {
        byte[] data = null;
        try {
            SaveManager.store = RecordStore.openRecordStore("game", true);
            if (SaveManager.store.getNumRecords() == 0) {
                final byte[] default_data = new byte[]{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0};
                SaveManager.store.addRecord(default_data, 0, 16);
                final byte[] settings_buffer;
                GameConfig.applySettings(settings_buffer = new byte[]{1, 1});
                SaveManager.store.addRecord(settings_buffer, 0, 2);
            }
            data = SaveManager.store.getRecord(1);
            // The stored settings are applied to GameConfig on every load, not only the first.
            GameConfig.applySettings(SaveManager.store.getRecord(2));
            SaveManager.store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e1) {
            e1.printStackTrace();
        }
        catch (RecordStoreException e2) {
            e2.printStackTrace();
        }
        // Stays null if an error occurs before record 1 is read.
        return data;
    }

    /**
     * Overwrites both records with the same defaults that loadGame seeds. setRecord needs records
     * 1 and 2 to exist; otherwise it throws a RecordStoreException, which is printed here.
     */
    public static void resetGame() {
        final byte[] default_data = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0};
        try {
            SaveManager.store = RecordStore.openRecordStore("game", true);
            SaveManager.store.setRecord(1, default_data, 0, 16);
            final byte[] settings_buffer;
            GameConfig.applySettings(settings_buffer = new byte[]{1, 1});
            SaveManager.store.setRecord(2, settings_buffer, 0, 2);
            SaveManager.store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e1) {
            e1.printStackTrace();
        }
        catch (RecordStoreException arg) {
            arg.printStackTrace();
        }
    }

    /**
     * Writes exactly 16 bytes of data plus the two current GameConfig values. In an empty store,
     * adding data first keeps it at id 1 and the settings at id 2.
     */
    public static void saveGame(byte[] data) {
        try {
            SaveManager.store = RecordStore.openRecordStore("game", true);
            if (SaveManager.store.getNumRecords() == 0) {
                SaveManager.store.addRecord(data, 0, 16);
                final byte[] settings_buffer = {GameConfig.getLevel(), GameConfig.getState()};
                SaveManager.store.addRecord(settings_buffer, 0, 2);
            }
            else {
                SaveManager.store.setRecord(1, data, 0, 16);
                final byte[] settings_buffer = {GameConfig.getLevel(), GameConfig.getState()};
                SaveManager.store.setRecord(2, settings_buffer, 0, 2);
            }
            SaveManager.store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e1) {
            e1.printStackTrace();
        }
        catch (RecordStoreException arg) {
            arg.printStackTrace();
        }
    }
}
