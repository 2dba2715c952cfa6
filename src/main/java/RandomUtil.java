import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, and the loading bar of the intro's loading screen.
 */
public final class RandomUtil {
    private static final Random random = new Random();
    private static Image barImage = null;
    private static int progress = 0;

    /** A random int from 0 to n - 1. */
    public static int nextInt(int n) {
        // The shift clears the sign bit, so the remainder is 0 to n - 1; n must be above 0.
        return (random.nextInt() >>> 1) % n;
    }

    public static void setBarImage(Image image) {
        barImage = image;
    }

    /** Progress in pixels of the bar, 0 to 156. */
    public static void setProgress(int value) {
        progress = value;
    }

    /** Draws the left part of the bar, as wide as the progress, centred under the logo. */
    public static void drawProgress(Graphics g) {
        if (barImage == null) {
            return;
        }
        // Starts at x 42 so a full bar of 156 ends at 198; progress 0 draws nothing.
        ImageBank.drawRegion(g, barImage, 0, 0, progress, barImage.getHeight(), 120 - 156 / 2, 200, 0);
    }
}
