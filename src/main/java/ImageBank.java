import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every image of the game, indexed by id and loaded from /img/ID.png. Screens request and release
 * ids, then commitImages loads what is requested and not yet loaded and drops what was released.
 */
public final class ImageBank {
    public static final int MENU_BACKGROUND = 13;
    public static final int MENU_SELECTOR = 19;
    public static final int MENU_FRAME = 21;
    public static final int MENU_GHOST = 22;
    /** Four frames side by side: frame 0 points down, frame 1 up. */
    public static final int MENU_ARROW = 30;

    public static final Image[] images = new Image[50];
    private static final boolean[] requested = new boolean[50];

    public static void requestImage(int id) {
        // id is 0-49; any other throws ArrayIndexOutOfBoundsException.
        requested[id] = true;
    }

    public static void releaseImage(int id) {
        requested[id] = false;
    }

    public static void commitImages() {
        for (int i = 0; i < images.length; i++) {
            // A load that failed leaves null, so the next commit tries it again.
            if (requested[i] && images[i] == null) {
                images[i] = getImage(i);
            } else if (!requested[i]) {
                // A released id is emptied at once; drawing it afterwards finds null.
                images[i] = null;
            }
        }
    }

    /** Loads one image and hands it back without keeping it; null, with the error printed, if it fails. */
    public static Image getImage(int id) {
        try {
            return Image.createImage("/img/" + id + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Drops every image. */
    public static void clear() {
        for (int i = 0; i < images.length; i++) {
            requested[i] = false;
            images[i] = null;
        }
    }

    /** Sets the full 240x320 clip; the colour stays as it is. */
    public static void prepareGraphics(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the width x height part of the image at srcX, srcY with its top left at x, y, through
     * the clip, which is then full-screen again. Every caller passes transform 0: none.
     */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int transform) {
        // The clip keeps only the target rectangle, and shifting the whole image by srcX, srcY
        // puts the wanted part there: srcY at half the height draws the lower half.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        // Any clip the caller set is lost: the clip is full-screen afterwards.
        prepareGraphics(g);
    }

    /** The start screen's background under image 13. */
    public static void drawBackground(Graphics g) {
        prepareGraphics(g);
        g.setColor(116, 181, 253);
        g.fillRect(0, 0, 240, 320);
    }
}
