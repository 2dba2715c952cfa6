import javax.microedition.lcdui.Graphics;

/**
 * The soft-key labels at the bottom of the screen, and the framed box (image MENU_FRAME) that
 * prompts and lists are drawn in. A soft key that is pressed is taken by the dialog, which draws its
 * label pressed; while the dialog is active, GameCanvas forwards such a key no further.
 */
public final class Dialog {
    private static String leftLabel = "";
    private static String rightLabel = "";
    private static int pressedKey = 0;
    private static boolean active = false;
    private static boolean visible = true;
    private static boolean paused = false;

    /** Labels of the left (-6) and right (-7) soft keys; "" for none. */
    public static void setLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        // A new pair of labels starts unpressed, even if a soft key is still held down.
        pressedKey = 0;
    }

    public static void setRightLabel(String right) {
        rightLabel = right;
    }

    public static void clear() {
        setLabels("", "");
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    /** Whether paintLabels draws the labels. */
    public static void setVisible(boolean value) {
        visible = value;
    }

    /** While paused the dialog takes no key. */
    public static void setPaused(boolean value) {
        paused = value;
        // Cleared here because keyReleased ignores keys while paused, so a key let go during the
        // pause would stay drawn pressed.
        pressedKey = 0;
    }

    /** Takes a soft key: returns true for -6 and -7 unless paused. */
    public static boolean keyPressed(int keyCode) {
        if (paused || (keyCode != -6 && keyCode != -7)) {
            return false;
        }
        pressedKey = keyCode;
        return true;
    }

    public static boolean keyReleased(int keyCode) {
        if (paused || (keyCode != -6 && keyCode != -7)) {
            return false;
        }
        pressedKey = 0;
        return true;
    }

    /** The soft-key labels at the bottom corners; a pressed one sits a pixel lower. */
    public static void paintLabels(Graphics g) {
        // The style is reset even when the labels are hidden, so text drawn after this call starts
        // from the initial mode.
        TextRenderer.resetStyle();
        if (!visible) {
            return;
        }
        int top = 319 - TextRenderer.getLineHeight();
        int width = TextRenderer.getCharWidth();
        // Centred half its width in from x 3, so its left edge sits at 3: four characters 8 pixels
        // wide are centred on 19.
        TextRenderer.drawCentered(g, leftLabel, 3 + leftLabel.length() * width / 2, pressedKey == -6 ? top + 1 : top);
        // Mirrored: the right label's right edge sits at 237.
        TextRenderer.drawCentered(g, rightLabel, 237 - rightLabel.length() * width / 2, pressedKey == -7 ? top + 1 : top);
    }

    /** The box, centred with its top a third of its height above y 160, and its title (null for none) at its top. */
    public static void paintBox(Graphics g, String title) {
        // For a frame 150 high, top is 110 and the box ends at 260.
        int top = 160 - ImageBank.images[ImageBank.MENU_FRAME].getHeight() / 3;
        g.drawImage(ImageBank.images[ImageBank.MENU_FRAME], 120, top, Graphics.TOP | Graphics.HCENTER);
        if (title != null) {
            TextRenderer.drawCentered(g, title, 120, top + 8);
        }
        // The title is drawn in the caller's style; only later text gets the reset.
        TextRenderer.resetStyle();
    }
}
