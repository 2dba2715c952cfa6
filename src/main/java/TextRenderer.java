import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's bitmap font. The font image holds one glyph per character of GLYPHS, side by side in
 * that order, all of one width; a character not in GLYPHS is drawn as a blank. Text is centred on
 * the x it is given; y is its top, or its middle while centred is set, shifted by the offset.
 */
public final class TextRenderer {
    /** The characters of the font image, in the order of their glyphs. */
    private static final String GLYPHS = " !',-.0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZ©¿ÀÁÃÄÇÈÉÊÌÍÑÒÓÔÕÖÙÚÛÜ";

    private static Image font = null;
    private static int glyphWidth = 0;
    private static int glyphHeight = 0;
    private static int letterSpacing = 0;
    private static int lineSpacing = 0;
    private static boolean initialMode = true;
    private static boolean topMode = true;
    private static boolean centered = false;
    private static int offsetX = 0;
    private static int offsetY = 0;

    /**
     * Takes the font image; mode is the initial text mode (see setMode) and spacing the pixels
     * between letters and between lines.
     */
    public static void init(Image image, boolean mode, int spacing) {
        // Called before any text is drawn, as glyphWidth and glyphHeight are 0 until then.
        font = image;
        // GLYPHS holds 66 characters, so a 528-pixel-wide image gives 8 pixels each; pixels past a
        // whole multiple are never drawn.
        glyphWidth = image.getWidth() / GLYPHS.length();
        glyphHeight = image.getHeight();
        initialMode = mode;
        // The same spacing goes between letters and between lines.
        setFont(spacing, spacing);
        resetStyle();
    }

    /** Pixels between letters and between lines. */
    public static void setFont(int letters, int lines) {
        letterSpacing = letters;
        lineSpacing = lines;
    }

    /** True: y is the top of the text; false: y is its bottom. Returns the earlier mode. */
    public static boolean setMode(boolean mode) {
        boolean old = topMode;
        topMode = mode;
        return old;
    }

    /** While set, y is the middle of the text, whatever the mode. */
    public static void setCentered(boolean value) {
        centered = value;
    }

    /** Shifts the text drawn after this call. */
    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Back to the initial mode, not centred, no offset. */
    public static void resetStyle() {
        topMode = initialMode;
        centered = false;
        offsetX = 0;
        offsetY = 0;
    }

    public static int getLineHeight() {
        return glyphHeight + lineSpacing;
    }

    public static int getCharWidth() {
        return glyphWidth + letterSpacing;
    }

    /** Draws the text centred on x. */
    public static void drawCentered(Graphics g, String text, int x, int y) {
        // Half the full width to the left: "ABC" at 9 pixels a character starts 13 left of x.
        int left = x - text.length() * getCharWidth() / 2 + offsetX;
        int top = y + offsetY;
        // Centring wins over the mode.
        if (centered) {
            top -= glyphHeight / 2;
        } else if (!topMode) {
            top -= glyphHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS.indexOf(text.charAt(i));
            // Index 0 is the space and -1 a character outside GLYPHS: both stay blank but still
            // take a character's width.
            if (glyph > 0) {
                ImageBank.drawRegion(g, font, glyph * glyphWidth, 0, glyphWidth, glyphHeight, left + i * getCharWidth(), top, 0);
            }
        }
    }
}
