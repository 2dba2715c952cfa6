/**
 * Fixed positions of the menu layouts on the 240x320 screen.
 */
public final class Layout {
    /** Middle of the first row of the help and info lists, inside the title box. */
    public static final int listTop = 150;
    /** y of the first options item, where the main menu's items start. */
    public static final int optionsTop = 148;
}
