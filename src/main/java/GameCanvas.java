import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/// <summary>
/// Main game canvas class that handles the game loop, rendering, input handling, and state management.
/// Uses a finite state machine (FSM) to manage different game states.
/// </summary>
public final class GameCanvas extends Canvas implements Runnable {
    /// <summary>Reference to the main MIDlet for lifecycle management.</summary>
    private MIDlet midlet;
    
    // Game state screen objects
    public IntroScreen introScreen = null;           // State 1 screen
    public MenuScreen menuScreen = null;           // State 2 screen
    public IceMapScreen iceMapScreen = null;         // State 3 screen
    public MapScreen mapScreen = null;             // State 4 screen
    public StoryScene storyScene = null;           // State 5 screen
    
    /// <summary>MIDI audio player for background music.</summary>
    public MidiPlayer audioPlayer = null;

    // ==================== STATE MACHINE VARIABLES ====================
    /// <summary>Current active state ID (invalid = -2, exit = -1, start = 0, screens = 1..5).</summary>
    private int stateId = 0;
    
    /// <summary>Queued state transition ID (set when state changes are requested).</summary>
    private int pendingStateId = -2;
    
    /// <summary>Flag indicating a state transition is scheduled for the next frame.</summary>
    private boolean stateChangePending = false;
    
    /// <summary>Flag indicating the canvas rendering is temporarily suspended.</summary>
    private boolean suspended = false;
    
    /// <summary>Flag indicating we're in the middle of a state transition (suppresses rendering).</summary>
    private boolean transitioning = false;
    
    /// <summary>Flag indicating a repaint is queued but not yet executed.</summary>
    private boolean repaintPending = false;

    // ==================== RENDERING & DISPLAY FLAGS ====================
    /// <summary>Flag for rendering state (false during transitions).</summary>
    private boolean renderEnabled = true;
    
    /// <summary>
    /// Flag indicating the game is hidden (paused in background).
    /// When true, displays the pause screen instead of game content.
    /// </summary>
    private boolean hidden = false;
    
    /// <summary>Flag indicating the game has fully stopped.</summary>
    private boolean stopped = false;
    
    /// <summary>Flag indicating demo/trial mode (no save game loaded).</summary>
    private boolean demoMode = false;

    // ==================== CONFIGURATION & SETTINGS ====================
    /// <summary>Flag indicating whether music is enabled.</summary>
    private boolean musicEnabled = false;
    
    /// <summary>Flag indicating whether cheat mode is enabled.</summary>
    private boolean cheatEnabled = false;
    
    /// <summary>Flag indicating cheat entry mode is active.</summary>
    private boolean cheatEntryActive = false;
    
    /// <summary>Buffer for cheat code digits being entered.</summary>
    private String cheatEntry = "";
    
    /// <summary>Language ID used to index the localized texts.</summary>
    private byte language = 0;

    // ==================== INPUT HANDLING ====================
    private boolean keyHeld = false;                 // Flag: a key is currently held down
    private int lastKey = 0;                         // Last key pressed (for repeat detection)
    public boolean firePressed = false;              // Flag: fire/select action queued
    public boolean backPressed = false;              // Flag: back/cancel action queued
    private boolean inputLocked = false;             // Flag: input is locked (disable all keys)

    // ==================== THREADING & TIMING ====================
    /// <summary>Main game loop thread.</summary>
    private Thread gameThread = null;
    
    /// <summary>Flag indicating game loop is running.</summary>
    private boolean running = true;
    
    /// <summary>Flag indicating this is the first frame (skip timing).</summary>
    private boolean firstFrame = true;
    
    /// <summary>Frame delay in milliseconds (controls loop rate).</summary>
    private long frameDelay = 0L;
    
    /// <summary>Timestamp of last music update.</summary>
    private long lastMusicTime = 0L;
    
    /// <summary>Flag indicating music resume is pending (after long pause).</summary>
    public boolean musicResumePending = false;
    
    /// <summary>
    /// Frame timing array: [0] = current time, [1] = elapsed duration, [2] = unused
    /// Used to control frame rate and game loop synchronization.
    /// </summary>
    private long[] frameTimes = new long[]{0L, 0L, 0L};

    // ==================== UI & RESOURCES ====================
    /// <summary>Cheat mode overlay image.</summary>
    private static Image cheatImage;
    
    /// <summary>Flag: set while the canvas is being painted.</summary>
    private boolean painting = false;

    /// <summary>
    /// Constructor: Initializes the game canvas and launches the game thread.
    /// Loads saved game state and language preference if available.
    /// </summary>
    /// <param name="midlet">Reference to MIDlet for lifecycle callbacks.</param>
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        byte[] savedData;
        
        // Load saved game state from local records
        if ((savedData = SaveManager.loadState()) == null) {
            demoMode = true;  // No save file = trial/demo mode
        } else {
            language = savedData[1];  // Load language preference from save
        }

        // Images 19 and 45 are requested before the single load; image 45 must be loaded before
        // TextRenderer.init uses it.
        ImageBank.requestImage(19);
        ImageBank.requestImage(45);
        ImageBank.commitImages();
        TextRenderer.init(ImageBank.images[45], true, 3);  // Initialize text rendering

        TextRenderer.setFont(3, 3);
        // The blank strip that the cheat box is placed from: the full width, a line plus 8 high,
        // so the box drawn from it is centred on the screen.
        cheatImage = Image.createImage(240, TextRenderer.getLineHeight() + 8);
        GameConfig.setLevel((byte) 1);
        GameConfig.setState((byte) 1);

        // Start the main game loop thread
        this.gameThread = new Thread(this);
        gameThread.start();
    }

    /// <summary>
    /// Releases all allocated game resources and cleans up state.
    /// Stops the game loop and releases all screen objects.
    /// Clears loaded images from memory.
    /// </summary>
    private void releaseResources() {
        // Signal all threads that game has stopped
        running = false;
        stopped = true;

        // Cleanup audio player
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }

        // Release all screen objects (set to null for garbage collection)
        introScreen = null;
        menuScreen = null;
        iceMapScreen = null;
        mapScreen = null;
        storyScene = null;

        // Clear loaded image resources
        ImageBank.clear();
    }

    /// <summary>Sets the active language ID (used for localization).</summary>
    /// <param name="id">Language ID.</param>
    public final void setLanguage(int id) {
        this.language = (byte) id;
    }

    /// <summary>Enables or disables music playback.</summary>
    /// <param name="enabled">True to enable music, false to disable.</param>
    public final void setMusicEnabled(boolean enabled) {
        // The player is created only on a change to enabled, so a repeated call does not replace a
        // playing player.
        if (this.musicEnabled == enabled) {
            return;  // No change
        }

        this.musicEnabled = enabled;

        // Initialize audio player when enabling music
        if (this.musicEnabled) {
            audioPlayer = new MidiPlayer();
        } else if (audioPlayer != null) {
            // Stop and cleanup audio player
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /// <summary>Sets the next state ID to transition to.</summary>
    /// <param name="id">Target state ID.</param>
    public final void setPendingStateId(int id) {
        this.pendingStateId = id;
    }

    /// <summary>Enables or disables demo mode.</summary>
    /// <param name="demoMode">True for demo/trial mode, false for full game.</param>
    public final void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    /// <summary>Sets the suspended state.
    /// When suspended, the game loop continues but rendering and input are paused.</summary>
    /// <param name="suspended">True to suspend, false to resume.</param>
    public final void setSuspended(boolean suspended) {
        // Dialog is paused with the canvas, so no dialog timers run while input is ignored.
        Dialog.setPaused(suspended);
        this.suspended = suspended;

        if (this.suspended) {
            // Clear input state on suspend
            keyHeld = false;
            firePressed = false;
            backPressed = false;
            lastKey = 9999;
        }
    }

    /// <summary>Handles state transitions in the finite state machine.
    /// Cleans up the previous state's resources and initializes the new state.</summary>
    private void switchState() {
        // A transition needs all three: the current screen's update returned false, a target was
        // queued with setPendingStateId, and the target differs from the current state. A screen
        // that finishes without queuing a target keeps stateChangePending set, so the switch
        // happens on the first later frame that queues one.
        if (!stateChangePending ||
            pendingStateId == -2 ||
            stateId == pendingStateId) {
            return;
        }

        // Disable rendering during transition
        renderEnabled = false;
        transitioning = true;
        keyHeld = false;
        firePressed = false;
        backPressed = false;
        lastKey = 9999;

        // Cleanup current state
        switch (stateId) {
            case 1:
                introScreen.dispose();
                introScreen = null;
                break;

            case 2:
                menuScreen.close();
                menuScreen = null;
                break;

            case 3:
                IceMapScreen.destroyResources();
                iceMapScreen = null;
                break;

            case 4:
                MapScreen.unload();
                mapScreen = null;
                break;

            case 5:
                StoryScene.releaseResources();
                storyScene = null;
                break;
        }

        // Switch to new state
        stateId = pendingStateId;
        pendingStateId = -2;
        stateChangePending = false;

        // Initialize new state
        switch (stateId) {
            case 1:
                introScreen = new IntroScreen(this);
                break;

            case 2:
                menuScreen = new MenuScreen(this, false);
                break;

            case 3:
                iceMapScreen = new IceMapScreen(this);
                break;

            case 4:
                mapScreen = new MapScreen(this);
                break;

            case 5:
                storyScene = new StoryScene(this);
                break;
        }

        // Re-enable rendering unless exiting
        if (stateId != -1) {
            renderEnabled = true;
            transitioning = false;
        }
        // Returns at once while renderEnabled is false, which is only the case here on exit.
        repaintNow();
    }

    /// <summary>Queues a fire action and resumes if paused.</summary>
    public final void queueFire() {
        firePressed = true;
        // A queued action while paused also wakes the loop, so the loop consumes it on its next
        // frame.
        if (!running) {
            resumeThread();
        }
    }

    /// <summary>Queues a back action and resumes if paused.</summary>
    public final void queueBack() {
        backPressed = true;
        if (!running) {
            resumeThread();
        }
    }

    /// <summary>Locks or unlocks all input handling.
    /// When locked, all key presses are ignored.</summary>
    /// <param name="locked">True to lock input, false to unlock.</param>
    public final void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    /// <summary>Gets the current language ID.</summary>
    public final byte getLanguage() { return language; }

    /// <summary>Checks if the game loop is currently running.</summary>
    public final boolean isRunning() { return running; }

    /// <summary>Checks if the game is in demo/trial mode.</summary>
    public final boolean isDemoMode() { return demoMode; }

    /// <summary>Checks if music is currently enabled.</summary>
    public final boolean isMusicEnabled() { return musicEnabled; }

    /// <summary>Queues a repaint operation.</summary>
    public final void markRepaintPending() {
        repaintPending = true;
    }

    /// <summary>Consumes the pending repaint flag.
    /// Returns true if repaint was pending, and clears the flag.</summary>
    /// <returns>True if a repaint is pending, false otherwise.</returns>
    public final boolean consumeRepaintPending() {
        // Reads and clears in one call, so a repaint request is seen once; drawState also clears
        // it after each paint.
        if (!repaintPending) {
            return false;
        }
        repaintPending = false;
        return true;
    }

    /// <summary>Checks if cheat mode is currently enabled.</summary>
    public final boolean isCheatEnabled() { return cheatEnabled; }

    /// <summary>Checks if the game is currently hidden (paused in background).</summary>
    public final boolean isHidden() { return hidden; }

    /// <summary>Gets the last key code that was pressed.
    /// Used for detecting key repeat and input tracking.</summary>
    /// <returns>The last pressed key code.</returns>
    public final int getLastKey() { return lastKey; }

    /// <summary>Consumes the queued fire action.
    /// Returns true if fire was pressed, and clears the flag.
    /// Used to ensure each press is only processed once.</summary>
    /// <returns>True if fire was pressed, false otherwise.</returns>
    public final boolean consumeFire() {
        if (firePressed) {
            firePressed = false;
            return true;
        }
        return false;
    }

    /// <summary>Consumes the queued back action.
    /// Returns true if back was pressed, and clears the flag.
    /// Used to ensure each press is only processed once.</summary>
    /// <returns>True if back was pressed, false otherwise.</returns>
    public final boolean consumeBack() {
        if (backPressed) {
            backPressed = false;
            return true;
        }
        return false;
    }

    /// <summary>Immediately triggers a screen repaint.
    /// Skips if rendering is disabled or canvas is suspended.
    /// Calls repaint() and serviceRepaints() to ensure immediate display update.</summary>
    public final void repaintNow() {
        if (!renderEnabled) {
            return;  // Rendering disabled during transition
        }
        if (suspended) {
            return;  // Canvas is suspended
        }

        repaint();
        serviceRepaints();
    }

    /// <summary>Main canvas paint method called by the system.
    /// Receives a graphics context and delegates to the current state renderer.
    /// Handles rendering guards for disabled/suspended states.</summary>
    /// <param name="g">Graphics context for drawing (provided by LCDUI).</param>
    public final void paint(Graphics g) {
        if (!renderEnabled) {
            return;
        }
        if (suspended) {
            return;
        }

        painting = true;
        drawState(g);
        drawCheatOverlay(g);
        painting = false;
    }

    /// <summary>Performs the actual drawing of the current active state.
    /// Draws the pause screen if hidden, otherwise calls the paint method of
    /// the currently active state object with the graphics context.</summary>
    /// <param name="g">Graphics context for drawing.</param>
    private void drawState(Graphics g) {
        if (suspended) {
            return;
        }

        painting = true;

        if (hidden) {
            drawSplash(g);
            painting = false;
            return;
        }

        // Render current active state
        switch (stateId) {
            case 1:
                introScreen.paint(g);
                break;

            case 2:
                menuScreen.paint(g);
                break;

            case 3:
                iceMapScreen.paint(g);
                break;

            case 4:
                mapScreen.paint(g);
                break;

            case 5:
                storyScene.render(g);
                break;
        }

        if (repaintPending) {
            repaintPending = false;
        }

        painting = false;
    }

    /// <summary>Draws the pause screen shown while the game is hidden.
    /// The game resumes when key 5 is released.</summary>
    /// <param name="g">Graphics context for drawing.</param>
    private void drawSplash(Graphics g) {
        // Set up graphics context
        ImageBank.prepareGraphics(g);

        // Draw blue background
        g.setColor(116, 181, 253);
        // The fixed 240x320 fill and x 120 assume that screen size, not getWidth or getHeight.
        g.fillRect(0, 0, 240, 320);

        // Draw title text
        TextRenderer.setFont(3, 3);
        TextRenderer.drawCentered(g, GameStrings.menuTexts[language][33], 120, 86);

        // Draw pause text lines
        boolean oldState = TextRenderer.setMode(true);
        // Three lines are centred on y 160: with line height h they start at 160 − 1.5h, 160 −
        // 0.5h and 160 + 0.5h. Example: h 16 gives 136, 152, 168.
        TextRenderer.drawCentered(g, GameStrings.menuTexts[language][4], 120, 160 - TextRenderer.getLineHeight() - TextRenderer.getLineHeight() / 2);
        TextRenderer.drawCentered(g, GameStrings.menuTexts[language][5], 120, 160 - TextRenderer.getLineHeight() / 2);
        TextRenderer.drawCentered(g, GameStrings.menuTexts[language][6], 120, 160 + TextRenderer.getLineHeight() - TextRenderer.getLineHeight() / 2);
        // The earlier text mode is put back so the screens drawn after this keep their own
        // setting.
        TextRenderer.setMode(oldState);
    }

    /// <summary>Draws the cheat mode indicator.</summary>
    /// <param name="g">Graphics context for drawing.</param>
    private void drawCheatOverlay(Graphics g) {
        if (!cheatEnabled) {
            return;  // Cheat not active
        }

        if (cheatImage != null) {
            // Draw white border around cheat indicator
            g.setColor(255, 255, 255);
            // Two nested frames, white outside and black one pixel inside, placed from the image
            // size; the constructor sets cheatImage.
            g.drawRect(getWidth() / 2 - cheatImage.getWidth() / 2 + 2,
                      getHeight() / 2 - cheatImage.getHeight() / 2 + 2,
                      236, TextRenderer.getLineHeight() + 4);

            // Draw black border
            g.setColor(0, 0, 0);
            g.drawRect(getWidth() / 2 - cheatImage.getWidth() / 2 + 3,
                      getHeight() / 2 - cheatImage.getHeight() / 2 + 3,
                      234, TextRenderer.getLineHeight() + 2);

            // Draw cheat status text
            TextRenderer.setFont(1, 3);
            TextRenderer.drawCentered(g, "CHEAT ENABLE", getWidth() / 2 - cheatImage.getWidth() / 2 + 120, getHeight() / 2 - cheatImage.getHeight() / 2 + 4);
            // The default font (3, 3) is set back for the next frame's screen.
            TextRenderer.setFont(3, 3);
        }
    }

    /// <summary>Main game loop thread execution.
    /// Handles:
    /// - Frame timing and synchronization
    /// - Music resume after long pauses
    /// - State updates
    /// - State transitions
    /// - Frame rate limiting</summary>
    public final void run() {
        while (!stopped) {
            // Main game loop
            while (running) {
                // Frame rate throttling
                if (firstFrame) {
                    firstFrame = false;
                } else {
                    try {
                        // Frame pacing: sleep the delay left after the last frame's work, but
                        // never under 10 ms so other threads get time. Example: frameDelay 60 and
                        // a 45 ms frame give a 15 ms sleep; a 70 ms frame still sleeps 10 ms.
                        Thread.sleep(Math.max(10L, frameDelay - frameTimes[1]));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Record frame start time
                frameTimes[0] = System.currentTimeMillis();

                // Resume music after long pause (> 4 seconds)
                if (musicResumePending 
                    && System.currentTimeMillis() - lastMusicTime > 4000L 
                    && musicEnabled 
                    && (stateId == 1 || stateId == 2)) {
                    // -1 is passed as the loop count, presumably to repeat the track.
                    audioPlayer.play("/audio/ice_menu.mid", -1);
                    musicResumePending = false;
                }

                // Update current state
                switch (stateId) {
                    // Exit releases resources, which sets running false and stopped true, so both
                    // loops end after this frame and notifyDestroyed is reached a second time
                    // after the outer loop.
                    case -1:
                        releaseResources();
                        midlet.notifyDestroyed();
                        break;

                    // State 0 is the start state; it builds the intro screen directly instead of
                    // going through switchState, since there is no previous screen to release.
                    case 0:
                        introScreen = new IntroScreen(this);
                        stateId = 1;
                        break;

                    case 1:
                        if (!introScreen.update()) {
                            stateChangePending = true;
                        }
                        break;

                    case 2:
                        if (!menuScreen.update()) {
                            stateChangePending = true;
                        }
                        break;

                    case 3:
                        if (!iceMapScreen.render()) {
                            stateChangePending = true;
                        }
                        break;

                    case 4:
                        if (!mapScreen.update()) {
                            stateChangePending = true;
                        }
                        break;

                    case 5:
                        if (!storyScene.update()) {
                            stateChangePending = true;
                        }
                        break;
                }

                // Process any pending state transitions
                switchState();

                // Record frame duration
                frameTimes[1] = System.currentTimeMillis() - frameTimes[0];
            }

            // Game paused - suspend thread until resumed
            if (!stopped) {
                firstFrame = true;
                try {
                    synchronized (gameThread) {
                        // running is read under the lock that resumeThread notifies under, so a
                        // resume that came after the inner loop ended is not missed.
                        if (!running) {
                            gameThread.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Game stopped - notify MIDlet
        midlet.notifyDestroyed();
    }

    /// <summary>Sets the frame delay in milliseconds (controls frame rate).
    /// Higher values = slower frame rate.</summary>
    /// <param name="frameDelay">Frame delay in milliseconds.</param>
    public final void setFrameDelay(long frameDelay) {
        this.frameDelay = frameDelay;
    }

    /// <summary>Resumes the paused game loop.
    /// Notifies the suspended thread and allows it to continue.</summary>
    public final void resumeThread() {
        // running is set before notify, so that if this runs before the loop thread begins
        // waiting, the loop thread sees it under the lock and does not wait.
        if (running || stopped) {
            return;  // Already running or stopped
        }

        running = true;
        synchronized (gameThread) {
            gameThread.notify();
        }
    }

    /// <summary>Pauses the game loop thread.
    /// Sets running flag to false, which stops the inner loop.</summary>
    public final void pauseThread() {
        if (!running || stopped) {
            return;  // Already paused or stopped
        }
        running = false;
    }

    /// <summary>Checks if the given key is a valid game input key.
    /// Accepts soft keys, #, digits 1-9 and the UP, LEFT, RIGHT and DOWN game actions.</summary>
    /// <param name="keyCode">The key code to check.</param>
    /// <returns>True if it's a valid game key, false otherwise.</returns>
    private boolean isGameKey(int keyCode) {
        switch (keyCode) {
            case -7:                // soft key
            case -6:                // soft key
            case -5:                // select key
            case Canvas.KEY_POUND:  // #
            case Canvas.KEY_NUM1:  // 49
            case Canvas.KEY_NUM2:  // 50
            case Canvas.KEY_NUM3:  // 51
            case Canvas.KEY_NUM4:  // 52
            case Canvas.KEY_NUM5:  // 53
            case Canvas.KEY_NUM6:  // 54
            case Canvas.KEY_NUM7:  // 55
            case Canvas.KEY_NUM8:  // 56
            case Canvas.KEY_NUM9:  // 57
                return true;
        }

        // Check D-pad game action keys
        try {
            // getGameAction throws IllegalArgumentException for an invalid key code; such keys
            // just fall through to false.
            switch (getGameAction(keyCode)) {
                case Canvas.UP:     // Game action 1
                case Canvas.LEFT:   // Game action 2
                case Canvas.RIGHT:  // Game action 5
                case Canvas.DOWN:   // Game action 6
                    return true;
            }
        } catch (IllegalArgumentException e) {
            // Key code not valid in this context - safely ignore
        }

        return false;
    }

    /// <summary>Handles key press events from Canvas.
    /// Routes input to appropriate state handlers.
    /// Implements:
    /// - Input locking during transitions
    /// - Cheat code entry (# 3376 # toggles cheat mode in state 2)
    /// - Dialog/UI overlay handling
    /// - State-specific input forwarding
    /// - Key repeat prevention</summary>
    /// <param name="keyCode">The key code that was pressed.</param>
    protected final void keyPressed(int keyCode) {
        // Block input during special states
        if (inputLocked) {
            return;
        }
        if (transitioning) {
            return;
        }
        if (suspended) {
            return;
        }
        // A new key is ignored until the held one is released, and also while a fire or back
        // action is still waiting to be consumed, so each press yields at most one action.
        if (keyHeld) {
            return;  // Ignore key repeats
        }
        if (firePressed || backPressed) {
            return;  // Previous input not yet processed
        }
        if (!isGameKey(keyCode)) {
            return;  // Not a valid game key
        }

        keyHeld = true;
        lastKey = keyCode;

        // Handle cheat code entry (# 3 3 7 6 #)
        if (cheatEntryActive) {
            switch (keyCode) {
                case Canvas.KEY_NUM0:
                    // A fifth digit ends entry without toggling, so "33761#" does nothing.
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "0";
                    }
                    break;

                case Canvas.KEY_NUM1:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "1";
                    }
                    break;

                case Canvas.KEY_NUM2:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "2";
                    }
                    break;

                case Canvas.KEY_NUM3:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "3";
                    }
                    break;

                case Canvas.KEY_NUM4:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "4";
                    }
                    break;

                case Canvas.KEY_NUM5:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "5";
                    }
                    break;

                case Canvas.KEY_NUM6:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "6";
                    }
                    break;

                case Canvas.KEY_NUM7:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "7";
                    }
                    break;

                case Canvas.KEY_NUM8:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "8";
                    }
                    break;

                case Canvas.KEY_NUM9:
                    if (cheatEntry.length() == 4) {
                        cheatEntryActive = false;
                    } else {
                        cheatEntry += "9";
                    }
                    break;

                case Canvas.KEY_POUND:
                    // Toggles, so entering the code a second time turns cheat mode off.
                    if (cheatEntry.equals("3376")) {  // Secret cheat code
                        cheatEnabled = !cheatEnabled;
                    }
                    cheatEntryActive = false;
                    break;

                default:
                    cheatEntryActive = false;
                    break;
            }
            repaintNow();
        } else if (stateId == 2 && keyCode == Canvas.KEY_POUND) {
            // Enter cheat code entry mode
            cheatEntryActive = true;
            cheatEntry = "";
        }

        // Handle dialog overlays
        if (Dialog.keyPressed(keyCode)) {
            if (Dialog.isActive()) {
                return;  // Dialog active, don't forward input
            }

            if (!running) {
                repaintNow();
            }
        }

        if (hidden) {
            return;  // Hidden, don't handle other input
        }

        // Forward to current state handler
        switch (stateId) {
            // States 0, 1 and 5 act on release only; state 1 is fed its keys from keyReleased.
            case 0:
                return;

            case 1:
                return;

            case 2:
                menuScreen.onKeyPressed(keyCode);
                break;

            case 3:
                iceMapScreen.onKeyPressed(keyCode);
                break;

            case 4:
                mapScreen.onKeyPressed(keyCode);
                break;
        }
    }

    /// <summary>Handles key release events from Canvas.
    /// Dispatches to current state handler based on active state.
    /// Only processes if a key was previously pressed (keyHeld = true).</summary>
    /// <param name="keyCode">The key code that was released.</param>
    protected final void keyReleased(int keyCode) {
        // Block input during special states
        if (inputLocked) {
            return;
        }
        if (transitioning) {
            return;
        }
        if (suspended) {
            return;
        }
        if (!keyHeld) {
            return;  // No key to release
        }
        // Only the release of the key that was pressed counts, so overlapping keys can't leave
        // keyHeld stuck or trigger two actions.
        if (lastKey != keyCode) {
            return;  // Key mismatch
        }
        if (backPressed) {
            return;  // Back already queued
        }

        // Handle dialog overlay
        if (Dialog.keyReleased(keyCode)) {
            if (Dialog.isActive()) {
                return;  // Dialog active
            }

            if (!running) {
                repaintNow();
            }
        }

        // Handle hidden state (resume from pause)
        if (hidden) {
            if (keyCode == KEY_NUM5) {  // key 5 resumes
                Dialog.setPaused(false);
                hidden = false;
                repaintNow();
                resumeThread();

                // Resume music
                if (musicEnabled && (stateId == 1 || stateId == 2)) {
                    // Stamps the resume time, which is the start of the 4 s wait checked in run.
                    lastMusicTime = System.currentTimeMillis();
                    musicResumePending = true;
                }
            }
        } else {
            // Forward to current state handler
            switch (stateId) {
                case 1:
                    introScreen.onKeyReleased(keyCode);
                    break;
                case 2:
                    menuScreen.onKeyReleased(keyCode);
                    break;
                case 3:
                    iceMapScreen.onKeyReleased(keyCode);
                    break;
                case 4:
                    mapScreen.onKeyReleased(keyCode);
                    break;
                case 5:
                    storyScene.onKeyReleased(keyCode);
                    break;
            }
        }

        keyHeld = false;  // Clear key state
    }

    /// <summary>Called when the canvas is hidden (app backgrounded).
    /// Pauses the game, shows the pause screen, and halts music playback.
    /// Implements:
    /// - Input state reset
    /// - Dialog pausing
    /// - State-specific pause handling
    /// - Music stopping</summary>
    protected final void hideNotify() {
        if (stopped) {
            return;  // Already stopped
        }

        // Repeated hide events act only once until key 5 unhides. Input is cleared so no
        // half-finished press resumes after the pause.
        if (!hidden) {
            // Clear all input state
            firePressed = false;
            backPressed = false;
            keyHeld = false;
            lastKey = 9999;

            // Pause dialogs
            Dialog.setPaused(true);
            hidden = true;

            // Pause current state (unless transitioning)
            if (!transitioning) {
                switch (stateId) {
                    case 1:
                        introScreen.showSelection();
                        break;
                    case 2:
                        menuScreen.resume();
                        break;
                    case 3:
                        iceMapScreen.releaseKey();
                        break;
                    case 4:
                        mapScreen.pause();
                        break;
                }
            }

            // Stop music
            if (musicEnabled) {
                // audioPlayer is set whenever musicEnabled is true, because setMusicEnabled keeps
                // the two in step.
                audioPlayer.stop();
            }
        }
    }

    /// <summary>Called when the canvas becomes visible.
    /// Marks that a repaint is pending.</summary>
    protected final void showNotify() {
        // The flag asks screens that read it to redraw in full once the canvas is shown again.
        repaintPending = true;
    }

    /// <summary>Resets the loop and paint flags.</summary>
    public final void resetFlags() {
        // Only stops the inner loop; the thread then waits in run until resumeThread.
        running = false;
        firstFrame = true;
        painting = false;
    }
}
