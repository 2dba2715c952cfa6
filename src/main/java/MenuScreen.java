/*
 * Runs the game's menu screens as a state machine drawn on an MIDP Graphics, with GameCanvas
 * supplying input, language, music flag and loop-thread control. Key callbacks from the canvas do
 * not act directly: onKeyPressed turns relevant keys into a queued fire event and onKeyReleased
 * into a queued back event. update(), called from the game loop, takes at most one of those events
 * per call and sends it to the per-state onFire or onBack handler. It then applies any state
 * switch held in pendingState through applyState, which unloads and loads images through
 * ImageBank. Finally it runs the per-state tick, which either keeps the loop running or pauses its
 * thread. The music flag and language are persisted as a two-byte array through SaveManager, and
 * leaving the menu means entering state -1 after telling the canvas which state id comes next.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menu state machine. States: -1 closed, 0 main menu, 1 second menu, 2 options, 3 and 4
 * scrolling text lists, 5 language picker, 6 music prompt, 7 and 8 further prompt pages. Each
 * state has an enter method that loads images and a leave method that unloads them; applyState
 * always runs the leave method before the enter method.
 */
public final class MenuScreen {
    /**
     * Owner canvas, used for input events, language, the music flag and thread control; close()
     * clears it.
     */
    private GameCanvas game = null;

    /**
     * Cursor row shared by states 0, 1 and 2, read by the draw methods and by activateMainItem and
     * activateSecondItem.
     */
    private byte selected = 0;
    /**
     * Cursor of the main menu, saved by applyState on leaving state 0 and copied back into
     * selected on entering it.
     */
    private byte mainSelection = 0;
    /**
     * Cursor of the options menu, saved and restored around state 2 the same way.
     */
    private byte optionsSelection = 0;

    private int slot = 0;         // language selection cursor

    /**
     * Set between a confirming key press and the handling of its release. While it is set, the
     * highlighted half of the selector is not drawn and up/down moves are ignored in states 0 and
     * 1.
     */
    private boolean pressed = false;

    // pending state transition, -2 when none is pending
    private int pendingState = -2;

    /**
     * Fixed lengths of 5, 2 and 2 bound the wrap-around arithmetic of the cursor in each menu.
     */
    private final String[] mainItems = new String[5];
    private final String[] secondItems = new String[2];
    private final String[] optionItems = new String[2];

    /**
     * Index of the first visible row of listItems; scrolling only changes it in steps of 5, so it
     * stays a multiple of 5.
     */
    private byte listOffset = 0;
    /**
     * Points at one of the GameStrings text arrays chosen by the enter method; it is not copied.
     */
    private String[] listItems = null;
    /**
     * Written by the scroll handlers, which read it back at once to choose the scroll direction.
     */
    private byte scrollDirection = 0;
    /**
     * Turns the scroll arrows on and off; the state 3 and 4 ticks flip it on every update, so the
     * arrows blink.
     */
    private boolean listEnabled = true;

    /**
     * Current state id, cast from pendingState in applyState; -1 until the constructor's first
     * setState.
     */
    private byte state = -1;

    /**
     * Header shown in the box of the two list screens, set when state 3 or 4 is entered.
     */
    private String title;

    /**
     * Counts down by one on each update tick in states 2 and 5. Its parity picks the frame of the
     * side arrows, so setting it to 4 makes them alternate for four ticks and then rest on the
     * even frame.
     */
    private byte cooldown = 0;

    /**
     * Builds the menu and switches to its first screen at once on the calling thread.
     * startAtCredits selects state 4, which lists creditsTexts; otherwise state 0 is used.
     */
    public MenuScreen(GameCanvas game, boolean startAtCredits) {
        this.game = game;
        // Suspends the game before any texts or images are loaded; applyState lifts this only
        // after a state other than -1 has been entered.
        this.game.setSuspended(true);

        // loadTexts must run before setState, because the first paint of a menu reads the item
        // arrays it fills.
        loadTexts(game.getLanguage());

        if (!startAtCredits) {
            setState(0);
        } else {
            setState(4);
        }
    }

    /**
     * Starts the menu track when music is on, loads the background and ghost images, clears
     * pressed, and shows only text 12 as the right label.
     */
    private void enterMainState() {

        if (game.isMusicEnabled()) {
            game.audioPlayer.play("/audio/ice_menu.mid", -1);
        }

        // Requests are collected first and loaded together by commitImages; the leave method
        // releases the same ids.
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(ImageBank.MENU_GHOST);
        ImageBank.commitImages();

        pressed = false;

        Dialog.setLabels("", GameStrings.menuTexts[game.getLanguage()][12]);
    }

    private void enterSecondState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.commitImages();

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][10], GameStrings.menuTexts[game.getLanguage()][12]);
    }

    /**
     * Loads image 32, which holds the two arrow frames drawn by drawAnimatedArrow, and sets
     * cooldown to 4 so the arrows animate when the screen opens.
     */
    private void enterOptionsState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(32);
        ImageBank.commitImages();

        cooldown = 4;

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][10], GameStrings.menuTexts[game.getLanguage()][12]);

        game.setFrameDelay(200L);
    }

    /**
     * Resets the scroll position and arrow visibility so the help list always opens at its first
     * page with arrows shown.
     */
    private void enterHelpState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(ImageBank.MENU_FRAME);
        ImageBank.requestImage(ImageBank.MENU_ARROW);
        ImageBank.commitImages();

        listOffset = 0;
        listEnabled = true;

        // Text 30 becomes the box title and helpTexts the rows; the left label is text 10 and the
        // right label is left empty.
        title = GameStrings.menuTexts[game.getLanguage()][30];
        listItems = GameStrings.helpTexts[game.getLanguage()];

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][10], "");

        game.setFrameDelay(200L);
    }

    /**
     * Same setup as enterHelpState, but with title text 31 and creditsTexts as the rows.
     */
    private void enterInfoState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(ImageBank.MENU_FRAME);
        ImageBank.requestImage(ImageBank.MENU_ARROW);
        ImageBank.commitImages();

        listOffset = 0;
        listEnabled = true;

        title = GameStrings.menuTexts[game.getLanguage()][31];
        listItems = GameStrings.creditsTexts[game.getLanguage()];

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][10], "");

        game.setFrameDelay(200L);
    }

    /**
     * Starts the language cursor on the current language, so the picker opens with it highlighted
     * and arrows animating.
     */
    private void enterSlotState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(32);
        ImageBank.commitImages();

        cooldown = 4;

        slot = game.getLanguage();

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][10], GameStrings.menuTexts[game.getLanguage()][12]);

        game.setFrameDelay(200L);
    }

    /**
     * States 6, 7 and 8 share this setup: background and frame images, and texts 7 and 8 as the
     * two labels.
     */
    private void enterMusicState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(ImageBank.MENU_FRAME);
        ImageBank.commitImages();

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][7], GameStrings.menuTexts[game.getLanguage()][8]);
    }

    private void enterExitState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(ImageBank.MENU_FRAME);
        ImageBank.commitImages();

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][7], GameStrings.menuTexts[game.getLanguage()][8]);
    }

    private void enterNewGameState() {
        ImageBank.requestImage(ImageBank.MENU_BACKGROUND);
        ImageBank.requestImage(ImageBank.MENU_FRAME);
        ImageBank.commitImages();

        Dialog.setLabels(GameStrings.menuTexts[game.getLanguage()][7], GameStrings.menuTexts[game.getLanguage()][8]);
    }

    /**
     * Switches to the closed state at once, since no later update() runs to apply a request, and
     * then drops the game reference.
     */
    public final void close() {
        setState(-1);
        game = null;
    }

    /**
     * Each leave method releases the image ids its state uses; applyState calls it before it
     * changes state.
     */
    private static void leaveMainState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_GHOST);
    }

    private static void leaveSecondState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
    }

    /**
     * When music is on as options are left, the menu track is started.
     */
    private void leaveOptionsState() {
        if (game.isMusicEnabled()) {
            game.audioPlayer.play("/audio/ice_menu.mid", -1);
        }

        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_FRAME);
        ImageBank.releaseImage(32);
    }

    private static void leaveHelpState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_FRAME);
        ImageBank.releaseImage(ImageBank.MENU_ARROW);
    }

    private static void leaveInfoState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_FRAME);
        ImageBank.releaseImage(ImageBank.MENU_ARROW);
    }

    private static void leaveSlotState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
    }

    private static void leaveMusicState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_FRAME);
    }

    private static void leaveExitState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_FRAME);
    }

    private static void leaveNewGameState() {
        ImageBank.releaseImage(ImageBank.MENU_BACKGROUND);
        ImageBank.releaseImage(ImageBank.MENU_FRAME);
    }

    /**
     * Defers a switch to state id. Input is locked, the id is stored, and the loop thread is
     * resumed so that the next update() applies it. Input is unlocked again only when applyState
     * enters a state other than -1.
     */
    private void requestState(int id) {
        game.setInputLocked(true);
        pendingState = id;
        game.resumeThread();
    }

    /**
     * Switches state right away on the calling thread. The constructor and close use this because
     * no game-loop tick runs to pick up a pending request, not yet or no more.
     */
    private void setState(int id) {
        pendingState = id;
        applyState();
    }

    /**
     * Performs the switch stored in pendingState: leave the old state, store the new id, enter it,
     * then repaint. An unknown id skips both switches yet still becomes the current state.
     */
    private void applyState() {
        // Repeating a request for the current state does nothing, so the images of the current
        // state are not unloaded and reloaded.
        if (state == pendingState) {
            return;
        }

        // The game stays suspended for the whole switch, so no frame is drawn while images of
        // neither state are loaded.
        game.setSuspended(true);

        switch (state) {
        case 0:
            // The main menu cursor is saved before leaving, so coming back from another screen
            // lands on the same item.
            mainSelection = selected;
            leaveMainState();
            break;
        case 1:
            leaveSecondState();
            break;
        case 2:
            optionsSelection = selected;
            leaveOptionsState();
            break;
        case 3:
            leaveHelpState();
            break;
        case 4:
            leaveInfoState();
            break;
        case 5:
            leaveSlotState();
            break;
        case 6:
            leaveMusicState();
            break;
        case 7:
            leaveExitState();
            break;
        case 8:
            leaveNewGameState();
            break;
        }

        // Must happen between the two switches: the leave switch reads the old state and the enter
        // switch reads the new one.
        state = (byte) pendingState;

        switch (state) {
        case 0:
            enterMainState();
            // Restored after enterMainState, which does not touch selected, so the row chosen
            // earlier is highlighted again.
            selected = mainSelection;
            break;
        case 1:
            enterSecondState();
            break;
        case 2:
            enterOptionsState();
            selected = optionsSelection;
            break;
        case 3:
            enterHelpState();
            break;
        case 4:
            enterInfoState();
            break;
        case 5:
            enterSlotState();
            break;
        case 6:
            enterMusicState();
            break;
        case 7:
            enterExitState();
            break;
        case 8:
            enterNewGameState();
            break;
        }

        // For state -1 the game stays suspended and input stays locked as requestState left it,
        // because no menu screen remains to serve them.
        if (state != -1) {
            game.setSuspended(false);
            game.setInputLocked(false);
        }

        game.repaintNow();

        // Wakes the loop thread if it had stopped, so the new screen gets its update ticks.
        if (!game.isRunning()) {
            game.resumeThread();
        }
    }

    /**
     * Fills the three item arrays from the texts of the given language. The positions in mainItems
     * must match the cases of activateMainItem; for example, position 4 holds text 22 and opens
     * state 7, whose box title is text 22 as well.
     */
    private void loadTexts(int language) {
        mainItems[0] = GameStrings.menuTexts[language][20];
        mainItems[1] = GameStrings.menuTexts[language][21];
        mainItems[2] = GameStrings.menuTexts[language][26];
        mainItems[3] = GameStrings.menuTexts[language][27];
        mainItems[4] = GameStrings.menuTexts[language][22];

        secondItems[0] = GameStrings.menuTexts[language][33];
        secondItems[1] = GameStrings.menuTexts[language][32];

        optionItems[0] = GameStrings.menuTexts[language][29];

        // The music label is the base text at index 23 plus index 24 when music is on, or index 25
        // when it is off. toggleOption rebuilds it the same way after each toggle.
        if (game.isMusicEnabled()) {
            optionItems[1] = GameStrings.menuTexts[language][23] + GameStrings.menuTexts[game.getLanguage()][24];
        } else {
            optionItems[1] = GameStrings.menuTexts[language][23] + GameStrings.menuTexts[game.getLanguage()][25];
        }
    }

    /**
     * Sends each frame to the draw method of the current state; state -1 and any unknown state
     * draw nothing.
     */
    public final void paint(Graphics g) {
        switch (state) {
        case 0:
            drawMainMenu(g);
            break;
        case 1:
            drawSecondMenu(g);
            break;
        case 2:
            drawOptionsMenu(g);
            break;
        case 3:
            drawListScreen(g);
            break;
        case 4:
            drawTitledListScreen(g);
            break;
        case 5:
            drawLanguageMenu(g);
            break;
        case 6:
            drawCenteredText(g);
            break;
        case 7:
            drawExitPrompt(g);
            break;
        case 8:
            drawMultiLineText(g);
            break;
        }
    }

    /**
     * Draws a selector box wide enough for six characters, centred on x = 120. The top half of
     * MENU_SELECTOR is the plain look and the bottom half the highlighted one. A left cap comes
     * from the left half, a right cap from the right half, and six middle tiles one character wide
     * are cut from the image's centre column. With a character width of 8, the tiles cover x 96 to
     * 144 and the caps sit just outside.
     */
    private static void drawSelectionBox(Graphics g, boolean highlight, int y) {
        if (highlight) {
            ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 1, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - (((6) * TextRenderer.getCharWidth()) / 2) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, y, 0);
            ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) + (((6) * TextRenderer.getCharWidth()) / 2), y, 0);
            // Each tile starts one character width further right: col 0 at 120 - 3 * charWidth,
            // col 5 at 120 + 2 * charWidth.
            for (int col = 0; col < 6; col++)
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 - TextRenderer.getCharWidth() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, TextRenderer.getCharWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - (((6) * TextRenderer.getCharWidth()) / 2) + (col * TextRenderer.getCharWidth()), y, 0);
        } else {
            ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, 0, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - (((6) * TextRenderer.getCharWidth()) / 2) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, y, 0);
            ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, 0, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) + (((6) * TextRenderer.getCharWidth()) / 2), y, 0);
            for (int col = 0; col < 6; col++)
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 - TextRenderer.getCharWidth() / 2, 0, TextRenderer.getCharWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - (((6) * TextRenderer.getCharWidth()) / 2) + (col * TextRenderer.getCharWidth()), y, 0);
        }
    }

    /**
     * Image 32 holds two frames, each 33 pixels wide. An even cooldown draws the frame at x 0 and
     * an odd one the frame at x 33, so a countdown from 4 alternates frames and ends on the first.
     */
    private void drawAnimatedArrow(Graphics g, int x, int y) {
        if (cooldown % 2 == 0) {
            ImageBank.drawRegion(g, ImageBank.images[32], 0, 0, 33, ImageBank.images[32].getHeight(), x, y, 0);
        } else {
            ImageBank.drawRegion(g, ImageBank.images[32], 33, 0, 33, ImageBank.images[32].getHeight(), x, y, 0);
        }
    }

    /**
     * Draws up to five rows starting at listOffset, spaced by line height + 2. With 12 rows and
     * listOffset 5, rows 5 to 9 are shown and both arrows appear.
     */
    private void drawList(Graphics g) {
        if (listEnabled) {
            // The up arrow, the second quarter of MENU_ARROW, is shown only when earlier rows
            // exist; it sits 8 pixels above listTop.
            if (listOffset != 0) {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_ARROW], 1 * (ImageBank.images[ImageBank.MENU_ARROW].getWidth() / 4), 0, ImageBank.images[ImageBank.MENU_ARROW].getWidth() / 4, ImageBank.images[ImageBank.MENU_ARROW].getHeight(), (120) - ImageBank.images[ImageBank.MENU_ARROW].getWidth() / 8, Layout.listTop - ImageBank.images[ImageBank.MENU_ARROW].getHeight() - 8, 0);
            }
            // The down arrow, the first quarter, is shown while more rows lie below the page. A
            // list of five rows or fewer never shows it.
            if (listOffset < listItems.length - 5) {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_ARROW], 0 * (ImageBank.images[ImageBank.MENU_ARROW].getWidth() / 4), 0, ImageBank.images[ImageBank.MENU_ARROW].getWidth() / 4, ImageBank.images[ImageBank.MENU_ARROW].getHeight(), (120) - ImageBank.images[ImageBank.MENU_ARROW].getWidth() / 8, Layout.listTop + ((5 * (TextRenderer.getLineHeight() - 3))) + 15, 0);
            }
        }
        // Centred mode is switched on only around the rows and off again afterwards, so other text
        // drawn by TextRenderer is not affected.
        TextRenderer.setCentered(true);
        for (int row = listOffset; (row < listItems.length) && (row < listOffset + 5); row++) {
            TextRenderer.drawCentered(g, listItems[row], (120), Layout.listTop + (((row - listOffset) * ((TextRenderer.getLineHeight() + 5 - 3)))));
        }
        TextRenderer.setCentered(false);
    }

    /**
     * Draws the background, the ghost image centred at the top (anchor 17 is HCENTER | TOP), then
     * one selector and label per item.
     */
    private void drawMainMenu(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        g.drawImage(ImageBank.images[ImageBank.MENU_GHOST], (120), 24, 17);
        for (byte i = 0; i < mainItems.length; i++) {

            // Row i is centred at y = 148 + 25 * i, so item 2 sits at 198. The box is raised by a
            // quarter of the selector image height and the text by 2 pixels.
            if ((i == selected) && (!pressed)) {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0, (148) + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, 0, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0, (148) + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4, 0);
            }

            TextRenderer.drawCentered(g, mainItems[i], (120), (148) + (i * 25) - 2);
        }
        Dialog.paintLabels(g);
    }

    /**
     * Uses the tiled selector box instead of the single selector image used by the other menus;
     * row positions match the main menu.
     */
    private void drawSecondMenu(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        for (byte i = 0; i < secondItems.length; i++) {
            drawSelectionBox(g, (i == selected) && (!pressed), (148) + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4);
            TextRenderer.drawCentered(g, secondItems[i], (120), (148) + (i * 25) - 2);
        }
        Dialog.paintLabels(g);
    }

    /**
     * Rows start at Layout.optionsTop and are spaced by 25, like the main menu rows.
     */
    private void drawOptionsMenu(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        for (byte i = 0; i < optionItems.length; i++) {

            if ((i == selected) && (!pressed)) {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0, Layout.optionsTop + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4 + 0, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, 0, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0, Layout.optionsTop + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4 + 0, 0);
            }

            // The arrows flank the cursor row even while pressed is set, where the highlight is
            // hidden. The left arrow ends 5 pixels before the box and the right one starts 5
            // pixels after it.
            if (i == selected) {
                drawAnimatedArrow(g, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0 - 33 - 5, Layout.optionsTop + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4 - ImageBank.images[32].getHeight() / 2 + 0 + 4);
                drawAnimatedArrow(g, (120) + ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0 + 5, Layout.optionsTop + (i * 25) - ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4 - ImageBank.images[32].getHeight() / 2 + 0 + 4);
            }
            TextRenderer.drawCentered(g, optionItems[i], (120), Layout.optionsTop + (i * 25) - 2 + 0);
        }
        Dialog.paintLabels(g);
    }

    /**
     * Both list screens draw the same way; only the title and rows set on entering differ.
     */
    private void drawListScreen(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        TextRenderer.setCentered(false);
        // The offset is set again after paintBox, which may change it, so the rows are drawn with
        // the same offset as the title.
        TextRenderer.setOffset(3, 3);
        Dialog.paintBox(g, title);
        TextRenderer.setOffset(3, 3);
        drawList(g);
        Dialog.paintLabels(g);
    }

    private void drawTitledListScreen(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        TextRenderer.setCentered(false);
        TextRenderer.setOffset(3, 3);
        Dialog.paintBox(g, title);
        TextRenderer.setOffset(3, 3);
        drawList(g);
        Dialog.paintLabels(g);
    }

    /**
     * Lays out one row per language name, centred vertically on a 320-pixel-high screen. The first
     * row sits at (320 - (n - 2) * 25 - n * h / 4) / 2, where h is the selector height. For n = 3
     * and h = 40 this gives 265 / 2 = 132, and each next row sits 25 pixels lower.
     */
    private void drawLanguageMenu(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        for (byte i = 0; i < GameStrings.languageNames.length; i++) {
            if ((i == slot) && (!pressed)) {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0, (320 - (GameStrings.languageNames.length - 2) * 25 - (GameStrings.languageNames.length * ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4)) / 2 + i * 25 + 0, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[ImageBank.MENU_SELECTOR], 0, 0, ImageBank.images[ImageBank.MENU_SELECTOR].getWidth(), ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 2, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0, (320 - (GameStrings.languageNames.length - 2) * 25 - (GameStrings.languageNames.length * ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4)) / 2 + i * 25 + 0, 0);
            }

            if (i == slot) {
                drawAnimatedArrow(g, (120) - ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0 - 33 - 5, (320 - (GameStrings.languageNames.length - 2) * 25 - (GameStrings.languageNames.length * ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4)) / 2 + i * 25 - ImageBank.images[32].getHeight() / 2 + 4 + 0);
                drawAnimatedArrow(g, (120) + ImageBank.images[ImageBank.MENU_SELECTOR].getWidth() / 2 + 0 + 5, (320 - (GameStrings.languageNames.length - 2) * 25 - (GameStrings.languageNames.length * ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4)) / 2 + i * 25 - ImageBank.images[32].getHeight() / 2 + 4 + 0);
            }

            // Text sits a quarter of the selector height lower than its box row, minus 2, matching
            // the other menus.
            TextRenderer.drawCentered(g, GameStrings.languageNames[i], (120), (320 - (GameStrings.languageNames.length - 2) * 25 - (GameStrings.languageNames.length * ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4)) / 2 + ImageBank.images[ImageBank.MENU_SELECTOR].getHeight() / 4 + i * 25 - 2 + 0);
        }
        Dialog.paintLabels(g);
    }

    /**
     * Draws a frame box with no title and text 0 inside it. With a frame height of 60 and a line
     * height of 12, y = 160 - 20 + 30 - 6 = 164.
     */
    private void drawCenteredText(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        Dialog.paintBox(g, null);
        TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][0], (120), (160) - ImageBank.images[ImageBank.MENU_FRAME].getHeight() / 3 + ImageBank.images[ImageBank.MENU_FRAME].getHeight() / 2 - TextRenderer.getLineHeight() / 2);
        Dialog.paintLabels(g);
    }

    private void drawExitPrompt(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        Dialog.paintBox(g, GameStrings.menuTexts[game.getLanguage()][22]);
        // The text style is reset before and after the prompt line, so styling left by paintBox
        // does not apply to it and this screen's style does not carry into the labels.
        TextRenderer.resetStyle();
        TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][1], (120), (160));
        TextRenderer.resetStyle();
        Dialog.paintLabels(g);
    }

    /**
     * Draws texts 34, 35 and 36 as three centred lines at one line height above, on, and below y =
     * 160.
     */
    private void drawMultiLineText(Graphics g) {
        g.drawImage(ImageBank.images[ImageBank.MENU_BACKGROUND], (0), (0), 0);
        Dialog.paintBox(g, null);
        TextRenderer.resetStyle();
        TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][34], (120), (160) - TextRenderer.getLineHeight());
        TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][35], (120), (160));
        TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][36], (120), (160) + TextRenderer.getLineHeight());
        TextRenderer.resetStyle();
        Dialog.paintLabels(g);
    }

    /**
     * One game-loop tick. It handles at most one queued event, applies a pending switch, then runs
     * the state's tick. States -1 and 8 fall through to commitImages and return false; every other
     * state returns true.
     */
    public final boolean update() {
        // else-if: when a fire and a back event are both queued, only the fire event is handled on
        // this call; the back event waits for the state tick.
        if (game.consumeFire()) {
            onFire(game.getLastKey());
            game.repaintNow();
        } else if (game.consumeBack()) {
            onBack(game.getLastKey());
            game.repaintNow();
        }

        // Applied after the event handlers, so a switch they request takes effect in the same
        // tick.
        if (pendingState != -2) {
            applyState();
            pendingState = -2;
        }

        // The tick of the state just entered runs, not the one that handled the event.
        switch (state) {
        case -1:
            break;
        case 0:
            updateMainMenu();
            return true;
        case 1:
            updateSecondMenu();
            return true;
        case 2:
            updateOptionsMenu();
            return true;
        case 3:
            toggleListOption();
            return true;
        case 4:
            toggleListFlag();
            return true;
        case 5:
            updateSlotSelect();
            return true;
        case 6:
            updateMusicPrompt();
            return true;
        case 7:
            updateExitPrompt();
            return true;
        case 8:
            updateNewGamePrompt();
            break;
        default:
            return true;
        }

        ImageBank.commitImages();
        return false;
    }

    /**
     * The ticks of states 0, 1, 6, 7 and 8 put back any event still queued and return at once, so
     * the loop does not pause while input waits for the next update(). With no event left they
     * pause the thread until a key or requestState resumes it.
     */
    private void updateMainMenu() {
        game.repaintNow();

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }

        // Clears pressed before pausing, so a press whose release was never handled does not leave
        // the highlight hidden.
        pressed = false;
        game.pauseThread();
    }

    private void updateSecondMenu() {
        game.repaintNow();

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }

        pressed = false;
        game.pauseThread();
    }

    /**
     * Unlike the main menu tick, it never pauses the thread, so cooldown keeps counting down and
     * the arrows keep animating.
     */
    private void updateOptionsMenu() {
        game.repaintNow();

        if (cooldown > 0) {
            cooldown--;
        }

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }
    }

    /**
     * Flips arrow visibility on each tick, which makes the scroll arrows of the help list blink;
     * the info list's tick below does the same.
     */
    private void toggleListOption() {
        listEnabled = !listEnabled;
        game.repaintNow();
    }

    private void toggleListFlag() {
        listEnabled = !listEnabled;
        game.repaintNow();
    }

    /**
     * Keeps the loop running like the options tick, so the arrows of the language picker animate.
     */
    private void updateSlotSelect() {
        game.repaintNow();

        if (cooldown > 0) {
            cooldown--;
        }

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }
    }

    private void updateMusicPrompt() {
        game.repaintNow();

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }
        game.pauseThread();
    }

    private void updateExitPrompt() {
        game.repaintNow();

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }
        game.pauseThread();
    }

    private void updateNewGamePrompt() {
        game.repaintNow();

        if (game.consumeBack()) {
            game.queueBack();
            return;
        }
        if (game.consumeFire()) {
            game.queueFire();
            return;
        }
        game.pauseThread();
    }

    /**
     * Clears pressed and wakes the loop thread, so the next tick repaints the menu with the
     * highlight shown.
     */
    public final void resume() {
        pressed = false;
        game.resumeThread();
    }

    /**
     * Presses in states 6, 7 and 8 are ignored; those prompts act only on release.
     */
    public final void onKeyPressed(int key) {
        switch (state) {
        case 0:
            mainMenuPress(key);
            break;
        case 1:
            secondMenuPress(key);
            break;
        case 2:
            optionsMenuPress(key);
            break;
        case 3:
            helpListPress(key);
            break;
        case 4:
            infoListPress(key);
            break;
        case 5:
            slotKey(key);
            break;
        }
    }

    /**
     * Handles a queued fire event, which onKeyPressed queued, on the loop thread; state 5 does
     * nothing here because slotKey already acted on the press.
     */
    private void onFire(int key) {
        switch (state) {
        case 0:
            mainMenuMove(key);
            break;
        case 1:
            secondMenuMove(key);
            break;
        case 2:
            optionsMenuMove(key);
            break;
        case 3:
            helpListScroll(key);
            break;
        case 4:
            infoListScroll(key);
            break;
        case 5:
            break;
        }
    }

    /**
     * Key code -6 is ignored on both press and release in the main menu.
     */
    private void mainMenuPress(int key) {
        if (key == -6) {
            return;
        }

        int action = 0;
        // Canvas.getGameAction throws IllegalArgumentException for an invalid key code. action
        // then stays 0, which equals none of the Canvas game action constants, so only raw key
        // codes can match.
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        // Only confirm and up/down keys queue a fire event; the key itself is read back later
        // through getLastKey.
        boolean consumed = (key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (action == Canvas.UP) || (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);

        if (consumed) {
            game.queueFire();
        }
    }

    /**
     * A confirm key only marks pressed; the item is activated when its release comes through
     * onBack. Moves are ignored while pressed is set.
     */
    private void mainMenuMove(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if (((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) && !pressed) {
            pressed = true;
        } else if (((key == Canvas.KEY_NUM2) || (action == Canvas.UP)) && !pressed) {
            // Moves up with wrap-around: adding the length first keeps the value non-negative, so
            // 0 becomes (0 + 5 - 1) % 5 = 4.
            selected = (byte) (((selected + mainItems.length) - 1) % mainItems.length);
        } else if (((key == Canvas.KEY_NUM8) || (action == Canvas.DOWN)) && !pressed) {
            // Moves down with wrap-around: 4 becomes 5 % 5 = 0.
            selected = (byte) (++selected % mainItems.length);
        }
    }

    private void secondMenuPress(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        boolean consumed = (key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (action == Canvas.UP) || (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);

        if (consumed) {
            game.queueFire();
        }
    }

    /**
     * Same as mainMenuMove for the two-item menu; a confirm key that arrives while pressed is set
     * falls into no branch.
     */
    private void secondMenuMove(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if (((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) && !pressed) {
            pressed = true;
        } else if (((key == Canvas.KEY_NUM2) || (action == Canvas.UP))) {
            if (!pressed) {
                selected = (byte) (((selected + secondItems.length) - 1) % secondItems.length);
            }
        } else if (((key == Canvas.KEY_NUM8) || (action == Canvas.DOWN))) {
            if (!pressed) {
                selected = (byte) (++selected % secondItems.length);
            }
        }
    }

    private void optionsMenuPress(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        boolean consumed = (key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (action == Canvas.UP) || (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);

        if (consumed) {
            game.queueFire();
        }
    }

    /**
     * Unlike the other menus, a confirm key sets pressed even when it is already set. Any confirm
     * or move key sets cooldown to 4, which restarts the arrow animation.
     */
    private void optionsMenuMove(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if (((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE))) {
            pressed = true;
            cooldown = 4;
        } else if (((key == Canvas.KEY_NUM2) || (action == Canvas.UP))) {
            if (!pressed) {
                selected = (byte) (((selected + optionItems.length) - 1) % optionItems.length);
            }
            cooldown = 4;
        } else if (((key == Canvas.KEY_NUM8) || (action == Canvas.DOWN))) {
            if (!pressed) {
                selected = (byte) (++selected % optionItems.length);
            }
            cooldown = 4;
        }
    }

    /**
     * Only up/down keys matter in the list screens; a confirm key queues nothing.
     */
    private void helpListPress(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        boolean consumed = (key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (action == Canvas.UP) || (action == Canvas.DOWN);

        if (consumed) {
            game.queueFire();
        }
    }

    /**
     * Scrolls a page of five rows. Any key other than up counts as down. With 12 rows, down goes 0
     * to 5 to 10 and stops because 10 is not below 7; up goes back 10 to 5 to 0.
     */
    private void helpListScroll(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if ((key == Canvas.KEY_NUM2) || (action == Canvas.UP)) {
            scrollDirection = -1;
        } else {
            scrollDirection = 1;
        }

        if ((scrollDirection == -1) && (listOffset > 0)) {
            listOffset -= 5;
        }

        if ((scrollDirection == 1) && (listOffset < listItems.length - 5)) {
            listOffset += 5;
        }
    }

    private void infoListPress(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        boolean consumed = (key == Canvas.KEY_NUM2) || (key == Canvas.KEY_NUM8) || (action == Canvas.UP) || (action == Canvas.DOWN);

        if (consumed) {
            game.queueFire();
        }
    }

    /**
     * Same paging as helpListScroll, applied to the credits rows.
     */
    private void infoListScroll(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if ((key == Canvas.KEY_NUM2) || (action == Canvas.UP)) {
            scrollDirection = -1;
        } else {
            scrollDirection = 1;
        }

        if ((scrollDirection == -1) && (listOffset > 0)) {
            listOffset -= 5;
        }

        if ((scrollDirection == 1) && (listOffset < listItems.length - 5)) {
            listOffset += 5;
        }
    }

    /**
     * Acts on the press itself and queues nothing. It restarts the arrow animation and sets
     * pressed on KEY_NUM5 or key code 8; the language changes only when the release reaches
     * slotSelect.
     */
    private void slotKey(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if (((key == Canvas.KEY_NUM5) || (key == 8)) && !pressed) {
            cooldown = 4;
            pressed = true;
        }

        if (((key == Canvas.KEY_NUM2) || (action == Canvas.UP))) {
            cooldown = 4;
        }

        if (((key == Canvas.KEY_NUM8) || (action == Canvas.DOWN))) {
            cooldown = 4;
        }
    }

    /**
     * Releases reach a handler in every open state; prompts 6 to 8 act only here.
     */
    public final void onKeyReleased(int key) {
        switch (state) {
        case 0:
            mainMenuRelease(key);
            break;
        case 1:
            secondMenuRelease(key);
            break;
        case 2:
            optionsMenuRelease(key);
            break;
        case 3:
            helpListRelease(key);
            break;
        case 4:
            infoListRelease(key);
            break;
        case 5:
            slotRelease(key);
            break;
        case 6:
            musicKey(key);
            break;
        case 7:
            exitKey(key);
            break;
        case 8:
            newGameKey(key);
            break;
        }
    }

    /**
     * Handles a queued back event, which onKeyReleased queued, on the loop thread; states 3, 4, 6,
     * 7 and 8 do nothing here because their release handlers act at once.
     */
    private void onBack(int key) {
        switch (state) {
        case 0:
            activateMain();
            break;
        case 1:
            activateSecond();
            break;
        case 2:
            activateOptions();
            break;
        case 4:
            break;
        case 5:
            slotSelect(key);
            break;
        case 7:
            break;
        }
    }

    /**
     * Queues a back event on releasing a confirm key; onBack then runs activateMain on the loop
     * thread.
     */
    private void mainMenuRelease(int key) {
        if (key == -6) {
            return;
        }

        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if ((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
            game.queueBack();
        }
    }

    /**
     * Clears pressed so the highlight comes back, then acts on the item under the cursor.
     */
    private void activateMain() {
        pressed = false;
        activateMainItem();
    }

    private void secondMenuRelease(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        // Key code -6 returns to the main menu at once from the release handler, without going
        // through onBack.
        if (key == -6) {
            selected = 0;
            requestState(0);
            return;
        }

        if ((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
            game.queueBack();
        }
    }

    private void activateSecond() {
        pressed = false;
        activateSecondItem();
    }

    private void optionsMenuRelease(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        // Key code -6 leaves options and saves the settings first: byte 0 is 1 when music is on
        // and 0 when off, byte 1 is the language index.
        if (key == -6) {
            byte[] settings = new byte[2];
            if (game.isMusicEnabled()) {
                settings[0] = 1;
            } else {
                settings[0] = 0;
            }
            settings[1] = game.getLanguage();

            SaveManager.saveState(settings);

            selected = 0;
            requestState(0);
            return;
        }

        if ((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
            game.queueBack();
        }
    }

    /**
     * The options action runs only if a confirm press set pressed beforehand; toggleOption checks
     * that.
     */
    private void activateOptions() {
        toggleOption();
    }

    /**
     * Key code -6 is the only release that acts in the list screens; it returns to the main menu.
     */
    private void helpListRelease(int key) {
        if (key == -6) {
            requestState(0);
        }
    }

    private void infoListRelease(int key) {
        if (key == -6) {
            requestState(0);
        }
    }

    /**
     * Key code -6 leaves the picker for options without changing the language. Confirm and up/down
     * releases queue a back event, which slotSelect handles.
     */
    private void slotRelease(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if (key == -6) {
            requestState(2);
            return;
        }

        boolean consumed = (key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE) || (key == Canvas.KEY_NUM2) || (action == Canvas.UP) || (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);
        if (!consumed) {
            return;
        }

        game.queueBack();
    }

    /**
     * Runs on the loop thread for a released picker key. Confirm applies the language under the
     * cursor; up/down moves the cursor.
     */
    private void slotSelect(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        boolean confirm = (key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE);
        if (confirm) {
            // The new language is set before loadTexts, because loadTexts reads the language from
            // game for the music suffix.
            game.setLanguage(slot);
            loadTexts(slot);
            pressed = false;

            byte[] settings = new byte[2];
            if (game.isMusicEnabled()) {
                settings[0] = 1;
            } else {
                settings[0] = 0;
            }
            settings[1] = game.getLanguage();

            // Saves the music flag and the new language as two bytes, then returns to options.
            SaveManager.saveState(settings);
            requestState(2);
            return;
        }

        boolean moveUp = (key == Canvas.KEY_NUM2) || (action == Canvas.UP);
        if (moveUp) {
            // Wraps upwards: with three languages, slot 0 becomes 2.
            slot = ((slot - 1) == -1) ? (GameStrings.languageCount - 1) : (slot - 1);
            // The labels are shown in the language under the cursor, so each choice previews its
            // own texts before it is confirmed.
            Dialog.setLabels(GameStrings.menuTexts[slot][10], GameStrings.menuTexts[slot][12]);
            return;
        }

        boolean moveDown = (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);
        if (moveDown) {
            // Wraps downwards: with three languages, slot 2 becomes 0.
            slot = (slot + 1 == GameStrings.languageCount) ? 0 : (slot + 1);
            Dialog.setLabels(GameStrings.menuTexts[slot][10], GameStrings.menuTexts[slot][12]);
            return;
        }
    }

    /**
     * Key code -7 turns music off and -6 turns it on; any other key returns without saving or
     * leaving the prompt.
     */
    private void musicKey(int key) {
        switch (key) {
        case -7:
            game.setMusicEnabled(false);
            break;
        case -6:
            game.setMusicEnabled(true);
            break;
        default:
            return;
        }

        // Saved in the same two-byte layout as the other settings writes, then the options menu is
        // opened.
        byte[] value = new byte[2];
        if (game.isMusicEnabled()) {
            value[0] = 1;
        } else {
            value[0] = 0;
        }
        value[1] = game.getLanguage();

        SaveManager.saveState(value);

        requestState(2);
    }

    /**
     * Key code -6 closes the menu and tells the canvas the next state id is -1. A confirm key
     * returns to the main menu instead.
     */
    private void exitKey(int key) {
        int action = 0;
        try {
            action = game.getGameAction(key);
        } catch (IllegalArgumentException ignored) {
        }

        if (key == -6) {
            game.setPendingStateId(-1);
            requestState(-1);
            return;
        }

        if ((key == -7) || (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
            selected = 0;
            requestState(0);
        }
    }

    /**
     * Key code -6 resets the saved game and closes the menu with next state id 3, unless pressed
     * is set. Key code -7 goes back to the main menu.
     */
    private void newGameKey(int key) {
        if (key == -6) {
            if (!pressed) {
                SaveManager.resetGame();
                game.setPendingStateId(3);
                requestState(-1);
            }
            return;
        }

        if (key == -7) {
            requestState(0);
        }
    }

    /**
     * Acts on the main menu row under the cursor. Rows 1 to 4 open states 2, 3, 4 and 7 in order;
     * row 0 starts or continues a game.
     */
    private void activateMainItem() {
        switch (selected) {
        case 0: {
            byte[] progress;
            selected = 0;

            // In demo mode the flag is cleared and a fresh 16-byte progress record is saved before
            // the menu closes with next state id 3.
            if (game.isDemoMode()) {
                game.setDemoMode(false);

                // The record holds 0 in bytes 0 and 15 and -1 in bytes 1 to 14.
                progress = new byte[16];
                progress[0] = 0;
                for (byte i = 1; i < 15; i++) {
                    progress[i] = -1;
                }
                progress[15] = 0;

                SaveManager.saveGame(progress);
                game.setPendingStateId(3);
                requestState(-1);
            } else {
                // Outside demo mode the saved record decides: byte 0 equal to 0 closes the menu
                // with next state id 3, and any other value opens the second menu instead.
                progress = SaveManager.loadGame();
                if (progress[0] == 0) {
                    game.setPendingStateId(3);
                    requestState(-1);
                } else {
                    requestState(1);
                }
            }
            break;
        }
        case 1:
            if (game.isMusicEnabled()) {
                selected = 1;
            }
            requestState(2);
            break;
        case 2:
            requestState(3);
            break;
        case 3:
            requestState(4);
            break;
        case 4:
            requestState(7);
            break;
        }
    }

    /**
     * Row 0 closes the menu with next state id 3; row 1 opens prompt state 8.
     */
    private void activateSecondItem() {
        switch (selected) {
        case 0:
            game.setPendingStateId(3);
            requestState(-1);
            break;
        case 1:
            requestState(8);
            break;
        }
    }

    /**
     * Runs only after a confirm press has set pressed, and clears it so the action happens once
     * per press and release.
     */
    private void toggleOption() {
        if (!pressed) {
            return;
        }

        pressed = false;

        switch (selected) {
        case 0:
            requestState(5);
            break;
        case 1:
            // Flips the music flag and rebuilds the label from text 23 plus text 24 (on) or 25
            // (off), as loadTexts does. Nothing is saved here; the flag is written when options
            // are left with key code -6.
            game.setMusicEnabled(!game.isMusicEnabled());
            if (game.isMusicEnabled()) {
                optionItems[1] = GameStrings.menuTexts[game.getLanguage()][23] + GameStrings.menuTexts[game.getLanguage()][24];
            } else {
                optionItems[1] = GameStrings.menuTexts[game.getLanguage()][23] + GameStrings.menuTexts[game.getLanguage()][25];
            }
            break;
        }
    }
}
