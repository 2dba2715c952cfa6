import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows one full-screen GameCanvas, which runs its own thread and calls
 * notifyDestroyed when the game exits.
 */
public final class MainMidlet extends MIDlet {
    /** Shown in the credits; kept equal to MIDlet-Version in the manifest. */
    public static final String appVersion = "1.0.0";

    private GameCanvas canvas = null;

    protected void startApp() {
        // startApp runs again after pauseApp; the canvas is built only once.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.setFullScreenMode(true);
        }
        // Runs on every start, also after pauseApp, so the same canvas is put on screen again.
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Nothing is stopped here; the canvas is kept for the next startApp.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
