/*
 * Runs the startup sequence as a small state machine on the game canvas. The sequence has a
 * loading screen that reads the cinematic frames one per tick, a language list in demo mode, a
 * music on/off prompt, a looping intro cinematic, a logo that drops in from the top, and a
 * blinking message screen that leads to the logo drop. The canvas calls update once per tick,
 * paint on each repaint and onKeyReleased for input. Every state change goes through setState,
 * which runs the old state's leave step and then the new state's enter step; these steps request
 * and release shared ImageBank images. Choices made here are stored through SaveManager as a
 * two-byte record of music flag and language.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {
    /**
     * Owning canvas. dispose sets it to null, and the other methods dereference it, so none of
     * them may run after dispose.
     */
    private GameCanvas canvas;
    /**
     * Pixels per tick that the logo moves during the drop; enterLogoDrop derives it from the logo
     * height.
     */
    private int scrollStep = 0;
    /**
     * Current screen: -1 none, 0 music prompt, 1 loading, 2 message, 3 language list, 4 cinematic,
     * 5 logo drop. It starts at -1, so the constructor's setState(1) runs no leave step; change it
     * only through setState.
     */
    public byte state = -1;
    private boolean selectionHidden;
    private boolean tapped = false;
    /**
     * Set by a skip key while the cinematic loops; updateCinematic consumes it the next time the
     * loop passes frame 7.
     */
    private boolean skipPending = false;
    /**
     * Flipped on every message-screen tick, so the prompt text is drawn on every other tick.
     */
    private boolean blinkOn = false;
    /**
     * Next cinematic slot to fill while loading, from 0 to 26; reaching 27 ends loading.
     */
    private int loadIndex = 0;
    private Image[] cinematicFrames = null;
    /**
     * Shared by the cinematic and the logo drop; each of their enter steps resets it to 0.
     */
    private int frameIndex = 0;
    private boolean looping = false;
    /**
     * Y of the logo's top edge; it is negative while the logo is still above the screen.
     */
    private int scrollOffset = 0;

    /**
     * Suspends the canvas, allocates the 27 frame slots that loading fills, then enters the
     * loading state.
     */
    public IntroScreen(GameCanvas param) {
        this.canvas = param;
        param.setSuspended(true);
        this.cinematicFrames = new Image[27];
        this.setState((byte)1);
    }

    /**
     * Requests the loading logo (image 0) plus a language-specific bar image, commits both, and
     * passes the bar image to RandomUtil with progress 0. The language-to-image mapping (0→1, 1→3,
     * 2→2, 3→5, 4→4, 5→6) must stay identical to the one in leaveLoading. Any other language
     * requests no bar image and leaves RandomUtil's bar image as it was.
     */
    private void enterLoading() {
        ImageBank.requestImage(0);
        switch (this.canvas.getLanguage()) {
            case 0: {
                ImageBank.requestImage(1);
                break;
            }
            case 1: {
                ImageBank.requestImage(3);
                break;
            }
            case 2: {
                ImageBank.requestImage(2);
                break;
            }
            case 3: {
                ImageBank.requestImage(5);
                break;
            }
            case 4: {
                ImageBank.requestImage(4);
                break;
            }
            case 5: {
                ImageBank.requestImage(6);
                break;
            }
        }
        ImageBank.commitImages();
        Dialog.clear();
        // The bar image is read from ImageBank.images only after the commit above.
        switch (this.canvas.getLanguage()) {
            case 0: {
                RandomUtil.setBarImage(ImageBank.images[1]);
                break;
            }
            case 1: {
                RandomUtil.setBarImage(ImageBank.images[3]);
                break;
            }
            case 2: {
                RandomUtil.setBarImage(ImageBank.images[2]);
                break;
            }
            case 3: {
                RandomUtil.setBarImage(ImageBank.images[5]);
                break;
            }
            case 4: {
                RandomUtil.setBarImage(ImageBank.images[4]);
                break;
            }
            case 5: {
                RandomUtil.setBarImage(ImageBank.images[6]);
                break;
            }
        }
        RandomUtil.setProgress(0);
        this.canvas.setFrameDelay(75L);
    }

    private void enterMusicPrompt() {
        ImageBank.requestImage(13);
        ImageBank.requestImage(21);
        ImageBank.requestImage(19);
        ImageBank.commitImages();
        Dialog.setLabels(GameStrings.menuTexts[this.canvas.getLanguage()][7], GameStrings.menuTexts[this.canvas.getLanguage()][8]);
    }

    /**
     * Starts the menu music only if music is enabled. The 350 ms tick sets how fast updateMessage
     * makes the text blink.
     */
    private void enterMessage() {
        ImageBank.requestImage(46);
        ImageBank.commitImages();
        if (this.canvas.isMusicEnabled()) {
            this.canvas.audioPlayer.play("/audio/ice_menu.mid", -1);
        }
        Dialog.setLabels("", "");
        this.canvas.setFrameDelay(350L);
    }

    private void enterLanguageSelect() {
        ImageBank.requestImage(13);
        ImageBank.commitImages();
        Dialog.setLabels("", GameStrings.menuTexts[this.canvas.getLanguage()][12]);
    }

    /**
     * The frames were already read during loading, so nothing new is requested here. Marking a
     * full redraw makes the first paint stack frames up to index 0.
     */
    private void enterCinematic() {
        ImageBank.commitImages();
        this.looping = true;
        this.frameIndex = 0;
        Dialog.setActive(true);
        this.canvas.setFrameDelay(100L);
        if (this.canvas.isMusicEnabled()) {
            this.canvas.audioPlayer.play("/audio/ice_menu.mid", -1);
        }
        this.canvas.markRepaintPending();
    }

    private void enterLogoDrop() {
        ImageBank.requestImage(46);
        ImageBank.requestImage(22);
        ImageBank.commitImages();
        this.frameIndex = 0;
        // Start fully above the screen and drop in about ten steps
        this.scrollOffset = -ImageBank.images[22].getHeight();
        this.scrollStep = (ImageBank.images[22].getHeight() + 24) / 10 + 1;
        Dialog.setLabels("", "");
        this.canvas.setFrameDelay(100L);
    }

    /**
     * setState(-1) runs the current state's leave step but leaves input locked and the canvas
     * suspended. It still repaints through the canvas, so the canvas field is cleared only
     * afterwards.
     */
    public final void dispose() {
        this.setState((byte)-1);
        this.canvas = null;
    }

    /**
     * Releases exactly what enterLoading requested, using the same language mapping, and detaches
     * the bar image from RandomUtil.
     */
    private void leaveLoading() {
        ImageBank.releaseImage(0);
        switch (this.canvas.getLanguage()) {
            case 0: {
                ImageBank.releaseImage(1);
                break;
            }
            case 1: {
                ImageBank.releaseImage(3);
                break;
            }
            case 2: {
                ImageBank.releaseImage(2);
                break;
            }
            case 3: {
                ImageBank.releaseImage(5);
                break;
            }
            case 4: {
                ImageBank.releaseImage(4);
                break;
            }
            case 5: {
                ImageBank.releaseImage(6);
                break;
            }
        }
        RandomUtil.setBarImage(null);
    }

    private static void leaveMusicPrompt() {
        ImageBank.releaseImage(13);
        ImageBank.releaseImage(21);
    }

    private static void leaveMessage() {
        ImageBank.releaseImage(46);
    }

    private static void leaveLanguageSelect() {
        ImageBank.releaseImage(13);
    }

    /**
     * Leaving the cinematic drops the frame slots and the array itself, then deactivates Dialog.
     */
    private void releaseCinematicFrames() {
        for (int i = 0; i < this.cinematicFrames.length - 1; ++i) {
            this.cinematicFrames[i] = null;
        }
        this.cinematicFrames = null;
        Dialog.setActive(false);
    }

    private void leaveLogoDrop() {
        ImageBank.releaseImage(46);
        ImageBank.releaseImage(0);
    }

    /**
     * Calling it with the current state does nothing. Input is locked and the canvas suspended for
     * the whole switch, so no tick or key sees a half-built state.
     */
    private void setState(byte param) {
        if (this.state == param) {
            return;
        }
        this.canvas.setInputLocked(true);
        this.canvas.setSuspended(true);
        // The leave step runs before the field changes, so it releases the old state's images.
        switch (this.state) {
            case 0: {
                IntroScreen.leaveMusicPrompt();
                break;
            }
            case 1: {
                this.leaveLoading();
                break;
            }
            case 2: {
                IntroScreen.leaveMessage();
                break;
            }
            case 3: {
                IntroScreen.leaveLanguageSelect();
                break;
            }
            case 4: {
                this.releaseCinematicFrames();
                break;
            }
            case 5: {
                this.leaveLogoDrop();
            }
        }
        this.state = param;
        switch (this.state) {
            case 0: {
                this.enterMusicPrompt();
                break;
            }
            case 1: {
                this.enterLoading();
                break;
            }
            case 2: {
                this.enterMessage();
                break;
            }
            case 3: {
                this.enterLanguageSelect();
                break;
            }
            case 4: {
                this.enterCinematic();
                break;
            }
            case 5: {
                this.enterLogoDrop();
            }
        }
        // Entering -1 keeps input locked and the canvas suspended, which is how dispose parks the
        // canvas.
        if (this.state != -1) {
            this.canvas.setInputLocked(false);
            this.canvas.setSuspended(false);
        }
        // Unless the canvas is hidden, the new state is painted at once and the canvas thread is
        // restarted if it had stopped.
        if (!this.canvas.isHidden()) {
            this.canvas.repaintNow();
            if (!this.canvas.isRunning()) {
                this.canvas.resumeThread();
            }
        }
    }

    /**
     * Dispatches on the current state; state -1 draws nothing.
     */
    public final void paint(Graphics param) {
        switch (this.state) {
            case 0: {
                this.paintMusicPrompt(param);
                break;
            }
            case 1: {
                IntroScreen.paintLoading(param);
                break;
            }
            case 2: {
                this.paintMessage(param);
                break;
            }
            case 3: {
                this.paintLanguageSelect(param);
                break;
            }
            case 4: {
                this.paintCinematic(param);
                break;
            }
            case 5: {
                this.paintLogoDrop(param);
            }
        }
    }

    /**
     * Clears the 240×320 screen to a solid color, draws the logo top-left anchored at (85,63),
     * then the progress bar.
     */
    private static void paintLoading(Graphics param) {
        param.setColor(187, 54, 36);
        param.fillRect(0, 0, 240, 320);
        param.drawImage(ImageBank.images[0], 85, 63, 0);
        RandomUtil.drawProgress(param);
    }

    private void paintMusicPrompt(Graphics param) {
        ImageBank.drawBackground(param);
        param.drawImage(ImageBank.images[13], 0, 0, 0);
        Dialog.paintBox(param, null);
        TextRenderer.drawCentered(param, GameStrings.menuTexts[this.canvas.getLanguage()][0], 120, 160);
        Dialog.paintLabels(param);
    }

    private void paintMessage(Graphics param) {
        // Anchor 33 is BOTTOM|HCENTER, so the image sits centered on the bottom edge. Text 2 is
        // drawn only on ticks where blinkOn is set.
        param.drawImage(ImageBank.images[46], 120, 320, 33);
        if (this.blinkOn) {
            TextRenderer.drawCentered(param, GameStrings.menuTexts[this.canvas.getLanguage()][2], 120, 304);
        }
    }

    /**
     * Button i's top is (320 - (n-2)*25 - n*h/4)/2 + i*25, where n is the number of languages and
     * h is the height of image 19. Example: n = 6, h = 40 gives (320 - 100 - 60)/2 = 80, so the
     * buttons sit at 80, 105, 130 and so on.
     */
    private void paintLanguageSelect(Graphics param) {
        param.drawImage(ImageBank.images[13], 0, 0, 0);
        for (byte i = 0; i < GameStrings.languageNames.length; ++i) {
            // The button image holds the normal state in its top half and the highlighted state in its bottom half
            if (i - this.canvas.getLanguage() == 0 && !this.selectionHidden) {
                ImageBank.drawRegion(param, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 120 - ImageBank.images[19].getWidth() / 2, (320 - (GameStrings.languageNames.length - 2) * 25 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + i * 25, 0);
            } else {
                ImageBank.drawRegion(param, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 120 - ImageBank.images[19].getWidth() / 2, (320 - (GameStrings.languageNames.length - 2) * 25 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + i * 25, 0);
            }
            // The label sits h/4 - 2 below the button top: 88, 113, … in the example above.
            TextRenderer.drawCentered(param, GameStrings.languageNames[i], 120, (320 - (GameStrings.languageNames.length - 2) * 25 - GameStrings.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + ImageBank.images[19].getHeight() / 4 + i * 25 - 2);
        }
        Dialog.paintLabels(param);
    }

    private void paintCinematic(Graphics param) {
        // Otherwise only the newest frame is drawn, over what the graphics context already holds.
        if (this.canvas.consumeRepaintPending()) {
            // Full redraw: stack every frame shown so far
            for (int i = 0; i <= this.frameIndex; ++i) {
                param.drawImage(this.cinematicFrames[i], 120, 320, 33);
            }
            return;
        } else if (this.frameIndex >= this.cinematicFrames.length - 1) {
            if (this.frameIndex == this.cinematicFrames.length - 1) {
                param.drawImage(this.cinematicFrames[this.cinematicFrames.length - 1], 120, 320, 33);
            } else {
                param.drawImage(this.cinematicFrames[this.cinematicFrames.length - 1], 120, 320, 33);
                param.drawImage(ImageBank.images[22], 120, 0 + this.scrollOffset, 17);
            }
        } else {
            param.drawImage(this.cinematicFrames[this.frameIndex], 120, 320, 33);
        }
        // The prompt text appears only on frames 5 to 7 of each loop pass.
        if (this.frameIndex > 4 && this.frameIndex <= 7 && this.looping) {
            TextRenderer.drawCentered(param, GameStrings.menuTexts[this.canvas.getLanguage()][2], 120, 304);
        }
    }

    private void paintLogoDrop(Graphics param) {
        if (this.frameIndex == 0) {
            param.drawImage(ImageBank.images[46], 120, 320, 33);
        } else {
            param.drawImage(ImageBank.images[46], 120, 320, 33);
            param.drawImage(ImageBank.images[22], 120, 0 + this.scrollOffset, 17);
        }
    }

    /**
     * Returns false only in state -1, which tells the caller that the intro has finished.
     */
    public final boolean update() {
        switch (this.state) {
            // Commits pending image changes and asks the canvas to move to state id 2.
            case -1: {
                ImageBank.commitImages();
                this.canvas.setPendingStateId(2);
                return false;
            }
            case 0: {
                this.updateMusicPrompt();
                break;
            }
            case 1: {
                this.updateLoading();
                break;
            }
            case 2: {
                this.updateMessage();
                break;
            }
            case 3: {
                this.updateLanguageSelect();
                break;
            }
            case 4: {
                this.updateCinematic();
                break;
            }
            case 5: {
                this.updateLogoDrop();
            }
        }
        return true;
    }

    // Loads one cinematic frame per tick while the progress bar advances
    private void updateLoading() {
        // Slot 0 reuses image 13 from ImageBank; slots 1 to 26 come from ice1.png to ice26.png,
        // each adding 6 to the progress, so the bar reaches 156. A failed read leaves its slot
        // null and the progress unchanged, and loading still moves on.
        if (this.loadIndex == 0) {
            this.cinematicFrames[this.loadIndex] = ImageBank.getImage(13);
        } else {
            try {
                this.cinematicFrames[this.loadIndex] = Image.createImage("/cinematic/ice" + this.loadIndex + ".png");
                RandomUtil.setProgress(6 * this.loadIndex);
            } catch (IOException arg) {
                arg.printStackTrace();
            }
        }
        // Repaints every tick so the bar grows as frames arrive.
        this.canvas.repaintNow();
        ++this.loadIndex;
        // After all 27 slots, demo mode goes to the language list (state 3) and otherwise to the
        // music prompt (state 0).
        if (this.loadIndex > 26) {
            if (this.canvas.isDemoMode()) {
                this.setState((byte)3);
            } else {
                this.setState((byte)0);
            }
        }
    }

    private void updateMusicPrompt() {
        this.canvas.repaintNow();
    }

    private void updateMessage() {
        if (!this.tapped) {
            this.tapped = true;
        }
        this.blinkOn = !this.blinkOn;
        this.canvas.repaintNow();
    }

    private void updateLanguageSelect() {
        this.canvas.repaintNow();
    }

    /**
     * Trace: frames 0 to 7 play, then the loop restarts at frame 2 each time the index passes 7.
     * If a skip is pending at index 8, looping stops, frames 8 to 26 play once, and index 27
     * switches to the logo drop.
     */
    private void updateCinematic() {
        this.canvas.repaintNow();
        ++this.frameIndex;
        if (this.looping) {
            // Loop frames 2..7 until a skip was requested
            if (this.frameIndex > 7) {
                if (this.skipPending) {
                    this.skipPending = false;
                    this.looping = false;
                } else {
                    this.frameIndex = 2;
                    // Forces a full redraw so that the stacked frames 0 to 2 replace the loop
                    // frames 3 to 7 already on screen.
                    this.canvas.markRepaintPending();
                }
            }
        } else if (this.frameIndex == 2) {
            this.looping = true;
        } else if (this.frameIndex > 26) {
            this.setState((byte)5);
        }
    }

    /**
     * Trace with a 100-pixel logo (step 13, start -100): ticks 1 to 9 add 13 each and reach 17;
     * ticks 10 and 11 subtract 6 each, giving 5; tick 12 leaves it alone; ticks 13 to 15 add 6+2 =
     * 8 each, giving 13, 21, then 29 clamped to 24; tick 16 ends the intro.
     */
    private void updateLogoDrop() {
        this.canvas.repaintNow();
        ++this.frameIndex;
        if (this.frameIndex < 10) {
            this.scrollOffset += this.scrollStep;
        } else if (this.frameIndex < 12) {
            this.scrollOffset -= this.scrollStep / 2;
        } else if (this.frameIndex > 15) {
            this.setState((byte)-1);
        } else if (this.frameIndex > 12) {
            this.scrollOffset += this.scrollStep / 2 + this.scrollStep / 5;
            if (this.scrollOffset > 24) {
                this.scrollOffset = 24;
            }
        }
    }

    public final void showSelection() {
        this.selectionHidden = false;
    }

    /**
     * Loading and the logo drop ignore keys.
     */
    public final void onKeyReleased(int keyCode) {
        switch (this.state) {
            case 0: {
                this.handleMusicKey(keyCode);
                break;
            }
            case 3: {
                this.handleLanguageKey(keyCode);
                break;
            }
            case 2: {
                this.handleMessageKey(keyCode);
                break;
            }
            case 4: {
                this.handleCinematicKey(keyCode);
            }
        }
    }

    /**
     * Only key codes -7 (music off) and -6 (music on) do anything; any other key returns before
     * anything is saved.
     */
    private void handleMusicKey(int arg) {
        switch (arg) {
            case -7: {
                this.canvas.setMusicEnabled(false);
                break;
            }
            case -6: {
                this.canvas.setMusicEnabled(true);
                break;
            }
            default: {
                return;
            }
        }
        // Record layout: byte 0 is 1 for music on and 0 for off, byte 1 is the language index;
        // handleLanguageKey writes the same layout.
        byte[] array = new byte[2];
        if (this.canvas.isMusicEnabled()) {
            array[0] = 1;
        } else {
            array[0] = 0;
        }
        array[1] = this.canvas.getLanguage();
        SaveManager.saveState(array);
        this.setState((byte)4);
    }

    /**
     * Only key 53 (KEY_NUM5) leaves this screen, going to the logo drop.
     */
    private void handleMessageKey(int arg) {
        switch (arg) {
            case 53: {
                this.setState((byte)5);
                break;
            }
        }
    }

    /**
     * Key -6 is ignored. Keys 2 and 8 or game actions UP and DOWN move through the languages,
     * wrapping at both ends. Key -7, key 5 or FIRE confirms the choice.
     */
    private void handleLanguageKey(int arg) {
        if (arg == -6) {
            return;
        }
        // If getGameAction rejects the key code, local stays 0, which matches none of the actions
        // tested below.
        int local = 0;
        try {
            local = this.canvas.getGameAction(arg);
        }
        catch (IllegalArgumentException ex) {}
        if (arg == 50 || local == 1) {
            // Example: from language 0, moving up selects languageCount - 1.
            if (this.canvas.getLanguage() - 1 == -1) {
                this.canvas.setLanguage(GameStrings.languageCount - 1);
            } else {
                this.canvas.setLanguage(this.canvas.getLanguage() - 1);
            }
            // The right label is refreshed to show the newly selected language's text.
            Dialog.setRightLabel(GameStrings.menuTexts[this.canvas.getLanguage()][12]);
            this.canvas.repaintNow();
        } else if (arg == 56 || local == 6) {
            if (this.canvas.getLanguage() + 1 == GameStrings.languageCount) {
                this.canvas.setLanguage(0);
            } else {
                this.canvas.setLanguage(this.canvas.getLanguage() + 1);
            }
            Dialog.setRightLabel(GameStrings.menuTexts[this.canvas.getLanguage()][12]);
            this.canvas.repaintNow();
        } else if (!(arg != -7 && arg != 53 && local != 8)) {
            this.selectionHidden = false;
            this.canvas.repaintNow();
            byte[] array = new byte[2];
            if (this.canvas.isMusicEnabled()) {
                array[0] = 1;
            } else {
                array[0] = 0;
            }
            array[1] = this.canvas.getLanguage();
            SaveManager.saveState(array);
            this.setState((byte)0);
        }
    }

    /**
     * Key codes -6 and -7 are ignored. Key 53 and game action FIRE both request a skip, but only
     * while the loop runs, and the skip takes effect only when the loop next passes frame 7.
     */
    private void handleCinematicKey(int arg) {
        switch (arg) {
            case -6:
            case -7: {
                return;
            }
            case 53: {
                if (this.looping) {
                    this.skipPending = true;
                }
                break;
            }
        }
        int local = 0;
        try {
            local = this.canvas.getGameAction(arg);
        }
        catch (IllegalArgumentException ex) {}
        if (local == 8 && this.looping) {
            this.skipPending = true;
        }
    }
}
