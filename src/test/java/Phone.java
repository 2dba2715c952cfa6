import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator with no display, in this JVM, and plays it through the canvas's
 * key handlers as a player would. RMS is kept in files under a home of this JVM's own, so a
 * restart finds what the last run saved.
 */
final class Phone {
    /**
     * The key codes the canvas takes as the left and right soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static {
        // Set in the static initializer, before any start, so RMS files go under a home of this
        // JVM's own; nanoTime keeps separate runs apart.
        File home = new File(System.getProperty("java.io.tmpdir"), "phone-" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    /**
     * The canvas of the last start; a restart waits for a new canvas, not the one still current.
     */
    private static Displayable last = null;

    /** Starts the MIDlet and returns its canvas. */
    static GameCanvas start() {
        // With the system class loader, the GameConfig, SaveManager and canvas classes the tests
        // read are the ones the MIDlet runs.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--device", "org/microemu/device/large/device.xml", "MainMidlet"});
        await("the game canvas", () -> {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas
                    && Display.getDisplay(midlet).getCurrent() != last;
        });
        last = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return (GameCanvas) last;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(String what, Condition condition) {
        // Gives up after 30 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object object, String name) {
        try {
            // A Class reads a static field, an object its own. Only fields declared on that exact
            // class are found, not inherited ones.
            Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object instanceof Class ? null : object);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int number(Object object, String name) {
        return ((Number) get(object, name)).intValue();
    }

    static boolean flag(Object object, String name) {
        return (Boolean) get(object, name);
    }

    /** GameCanvas's state: 1 intro, 2 menu, 3 ice map, 4 level, 5 ending, -1 exit. */
    static int screen(GameCanvas canvas) {
        return number(canvas, "stateId");
    }

    static int menuState(GameCanvas canvas) {
        MenuScreen menu = canvas.menuScreen;
        // -2 stands for no menu screen.
        return menu == null ? -2 : number(menu, "state");
    }

    /** Presses and releases a key once the canvas takes keys, and waits until it is handled. */
    static void press(GameCanvas canvas, int key) {
        // Waits until no lock, transition, pause, held key or unhandled fire or back is pending,
        // then holds the key for 40 ms.
        await("the canvas to take keys", () -> !flag(canvas, "inputLocked") && !flag(canvas, "transitioning")
                && !flag(canvas, "suspended") && !flag(canvas, "keyHeld") && !canvas.firePressed && !canvas.backPressed);
        canvas.keyPressed(key);
        pause(40);
        canvas.keyReleased(key);
        // firePressed and backPressed clear once the key is handled; the 60 ms pause follows
        // before the next key.
        await("the key to be handled", () -> !canvas.firePressed && !canvas.backPressed);
        pause(60);
    }

    static void press(GameCanvas canvas, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // A char is sent as its code: '5' is 53, the MIDP code for the 5 key.
            press(canvas, keys.charAt(i));
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Through the intro of a first start: language (8 presses down), music on or off, intro skipped. */
    static GameCanvas startToMainMenu(int languageDown, boolean music) {
        GameCanvas canvas = start();
        await("the language list", () -> canvas.introScreen != null && canvas.introScreen.state == 3);
        for (int i = 0; i < languageDown; i++) {
            press(canvas, '8');
        }
        press(canvas, '5');
        return throughMusicPrompt(canvas, music);
    }

    static GameCanvas throughMusicPrompt(GameCanvas canvas, boolean music) {
        await("the music prompt", () -> canvas.introScreen != null && canvas.introScreen.state == 0);
        // The left soft key turns music on, the right off.
        press(canvas, music ? LEFT_SOFT : RIGHT_SOFT);
        await("the intro", () -> canvas.introScreen.state == 4);
        // 5 skips the intro's loop.
        press(canvas, '5');
        await("the main menu", () -> screen(canvas) == 2 && menuState(canvas) == 0);
        return canvas;
    }

    /** From the main menu with the cursor on PLAY: cheat mode on, then PLAY. */
    static void cheatAndPlay(GameCanvas canvas) {
        // Cheat code, then PLAY. screenState 1 is the map taking input.
        press(canvas, "#3376#");
        press(canvas, '5');
        await("the ice map", () -> screen(canvas) == 3 && canvas.iceMapScreen != null
                && number(canvas.iceMapScreen, "screenState") == 1);
    }

    /** On the ice map: the left soft key's way back to the main menu. */
    static void toMainMenu(GameCanvas canvas) {
        press(canvas, LEFT_SOFT);
        await("the main menu", () -> screen(canvas) == 2 && menuState(canvas) == 0);
    }

    /** On the ice map: enter the field Inuk stands on, through the closing circle. */
    static MapScreen enterLevel(GameCanvas canvas) {
        press(canvas, RIGHT_SOFT);
        await("the level screen", () -> screen(canvas) == 4 && canvas.mapScreen != null);
        return canvas.mapScreen;
    }

    static void awaitMapIdle(GameCanvas canvas) {
        // At rest means no next state pending (-2), and Inuk has reached the field he was heading
        // for.
        await("the ice map at rest", () -> screen(canvas) == 3 && canvas.iceMapScreen != null
                && number(canvas.iceMapScreen, "screenState") == 1 && number(canvas.iceMapScreen, "nextState") == -2
                && number(canvas.iceMapScreen, "currentField") == number(canvas.iceMapScreen, "targetField"));
    }
}
