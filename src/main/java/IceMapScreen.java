/*
 * Runs a map screen on which the player walks between 22 numbered ice fields laid out as a
 * triangle, plays a thaw sequence and starts levels. The constructor rebuilds field states from
 * the save data, places the camera and enters the first screen state. After that the owning
 * GameCanvas calls render once per frame to apply any queued state change and advance the active
 * state, paint to draw, and the key methods for input. Screen states are 1 idle, 2 walking, 3 thaw
 * sequence, 4 closing curtains, 5 closing circle, and -1 once the screen has handed a pending
 * state id to the session. Progress is shared through GameConfig.saveData and
 * GameConfig.levelStates and written back with SaveManager.saveGame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Per-visit state lives in instance fields; only the tables and decorationsShifted are static, so
 * the decoration shift carries over into later instances.
 */
public final class IceMapScreen {
    /**
     * The session stays suspended while the constructor builds the map, and resumes only after the
     * first state has been entered. Field 16 is shown at field 22 (index 21).
     */
    public IceMapScreen(GameCanvas session) {
        this.session = session;
        this.session.setSuspended(true);
        // Read once, before initDoors copies the save into GameConfig; the value 4 selects the
        // thaw or closing branches below, which reset the stored state to 1 where they carry on
        // with the map.
        byte saveGameState = GameConfig.getState();
        initLevels();
        // the decoration coordinates are shared, so they are shifted into map space only once
        if (!decorationsShifted) {
            for (int i = 0; i < decorations.length / 3; i++) {
                decorations[i * 3 + 1] -= 83;
                decorations[i * 3 + 2] -= 268;
            }
            decorationsShifted = true;
        }
        initDoors(SaveManager.loadGame());
        loadAssets();
        // Gives each field marker its own starting countdown so the animated markers do not all
        // cycle together; updateTimers counts these down.
        for (int i = 0; i < pendingDraw.length; i++) {
            pendingDraw[i] = RandomUtil.nextInt(20);
        }

        currentField = GameConfig.getLevel();
        if (currentField == 16) {
            currentField = 22;
        }
        targetField = currentField;
        // The camera offset is the negated field position, so a field drawn at x + screenX + 96
        // lands at screen x 96. setX and setY keep the unclamped values as the walk target.
        screenX = -ices[(currentField - 1) * 3 + 1];
        setX = screenX;
        // With the grid from initLevels, index 15 has x -140 and index 20 (read as ices.length -
        // 5) has x 140, so these two lines keep screenX within -32..32; update follows the player
        // only inside the same range.
        screenX = Math.min(screenX, -(ices[(triangleIndex(5) - 1) * 3 + 1] + 96 + 12));
        screenX = Math.max(screenX, -(ices[ices.length - 5] - 96 - 12));
        screenY = -ices[(currentField - 1) * 3 + 2];
        setY = screenY;
        // Only an upper bound applies vertically; it is measured from field 22 (the last slot of
        // ices) and the height of image 25.
        screenY = Math.min(screenY, -(ices[ices.length - 1] + 135 - ImageBank.images[25].getHeight()));
        // Level 16 with a saved state of 4 goes straight to the closing curtains.
        if (GameConfig.getLevel() == 16 && saveGameState == 4) {
            moveFinishState = true;
            setState(4);
        } else if (GameConfig.getLevel() != 16) {
            // ices[39] is the state of field 14 (index 13); this branch plays the thaw sequence
            // for a complete game whose save slot 15 is still 0.
            if (currentField >= triangleIndex(4) && GameConfig.isComplete() && saveGameState == 4 && ices[39] != 6 && GameConfig.saveData[15] == 0) {
                GameConfig.setState((byte) 1);
                moveFinishState = true;
                setState(3);
            } else if (saveGameState == 4) {
                GameConfig.setState((byte) 1);
                // Here leftThawIndex and rightThawIndex are only 0/1 flags telling whether the
                // up-left or up-right neighbour from lastPos still has a state below 5; setEndGame
                // later reuses them as field indices.
                if (ices[(lastPos[(currentField - 1) * 2] - 1) * 3] < 5) {
                    leftThawIndex = 1;
                } else {
                    leftThawIndex = 0;
                }
                if (ices[(lastPos[(currentField - 1) * 2 + 1] - 1) * 3] < 5) {
                    rightThawIndex = 1;
                } else {
                    rightThawIndex = 0;
                }
                // If neither neighbour needs thawing and the field is below 11, the field is
                // marked 6 so moves from it are allowed; from field 11 up without such neighbours
                // the screen just goes idle unchanged.
                if (leftThawIndex != 0 || rightThawIndex != 0 || currentField >= 11) {
                    if (leftThawIndex == 1 || rightThawIndex == 1) {
                        // The field is set to 5 here; setEndGame writes 6 to it when the thaw
                        // sequence reaches its end.
                        ices[(currentField - 1) * 3] = 5;
                        moveFinishState = true;
                        setState(3);
                    } else {
                        moveFinishState = true;
                        setState(1);
                    }
                } else {
                    ices[(currentField - 1) * 3] = 6;
                    moveFinishState = true;
                    setState(1);
                }
            } else {
                // Without a saved state of 4, a field below 11 whose save slot is 3 is marked 6.
                if (GameConfig.saveData[currentField - 1] == 3 && currentField < 11) {
                    ices[(currentField - 1) * 3] = 6;
                }
                moveFinishState = true;
                setState(1);
            }
        } else {
            moveFinishState = true;
            setState(1);
        }
        session.setSuspended(false);
    }

    /**
     * Requests the five map images and commits them as one batch; destroyResources releases the
     * same five ids.
     */
    private static void loadAssets() {
        ImageBank.requestImage(24);
        ImageBank.requestImage(25);
        ImageBank.requestImage(27);
        ImageBank.requestImage(28);
        ImageBank.requestImage(29);
        ImageBank.commitImages();
    }

    /**
     * The music starts on the first idle entry only, guarded by musicPending. idleTime starts at
     * 500 so that a direction still held after a walk repeats on the very next updateIdle; idle
     * frames are paced at 200 ms against 20 ms for the animated states.
     */
    private void enterIdle() {
        if (session.isMusicEnabled() && musicPending) {
            session.audioPlayer.play("/audio/ice_map.mid", 1);
            musicPending = false;
        }
        if (duelState == 0) {
            Dialog.setLabels(GameStrings.menuTexts[session.getLanguage()][10], GameStrings.menuTexts[session.getLanguage()][20]);
        }
        keyTimers[1] = System.currentTimeMillis();
        idleTime = 500L;
        session.setFrameDelay(200L);
    }

    /**
     * Clears the soft-key labels, restarts the ten-update counter for updateTimers and switches to
     * 20 ms frames.
     */
    private void enterWalk() {
        Dialog.setLabels("", "");
        duelEnded = 0;
        session.setFrameDelay(20L);
    }

    /**
     * Same setup as enterWalk; the thaw sequence advances one step per update at this pace.
     */
    private void enterThaw() {
        Dialog.setLabels("", "");
        duelEnded = 0;
        session.setFrameDelay(20L);
    }

    /**
     * Same setup as enterWalk, before the curtains start to close.
     */
    private void enterClosing() {
        Dialog.setLabels("", "");
        duelEnded = 0;
        session.setFrameDelay(20L);
    }

    /**
     * Allocates the 360 points paintDialog fills each frame and starts the circle at radius 240,
     * the screen width; shrinkRadius takes 10 per update, so the circle closes after 24 updates.
     */
    private void enterCircle() {
        Dialog.setLabels("", "");
        startingAnimFrame = new int[360][2];
        radius = 240;
        duelEnded = 0;
        session.setFrameDelay(20L);
    }

    /**
     * Static so the session can free the map images without holding an instance.
     */
    public static void destroyResources() {
        ImageBank.releaseImage(24);
        ImageBank.releaseImage(25);
        ImageBank.releaseImage(27);
        ImageBank.releaseImage(28);
        ImageBank.releaseImage(29);
        ImageBank.commitImages();
    }

    /**
     * Leaving a walk stores the reached field as the current level (fields above 15 count as 16)
     * and saves.
     */
    private void leaveWalk() {
        GameConfig.setLevel(getLevel());
        SaveManager.saveGame(GameConfig.saveData);
    }

    private static void leaveThaw() {
        byte[] saveData = GameConfig.saveData;
        SaveManager.saveGame(saveData);
    }

    /**
     * Resets the saved state to 1 before saving, so the next construction does not take the
     * closing branch again.
     */
    private static void leaveClosing() {
        GameConfig.setState((byte) 1);
        SaveManager.saveGame(GameConfig.saveData);
    }

    /**
     * Queues a change for the next render call instead of applying it at once. Input is locked
     * only while the screen is still in its initial state 0; resumeThread wakes the loop so that
     * render runs.
     */
    private void queuePending(int s) {
        if (screenState == 0) {
            session.setInputLocked(true);
        }
        nextState = s;
        session.resumeThread();
    }

    /**
     * Applies a change immediately; the constructor uses it because no frame is running yet.
     */
    private void setState(int s) {
        nextState = s;
        changeState();
    }

    /**
     * The leave hook of the old state runs before screenState changes and the enter hook after it.
     * A move to -1 suspends the session and keeps input locked, since the unlock below is skipped
     * for -1; in every case the pending marker returns to -2 and the screen repaints, waking the
     * loop thread if it has stopped.
     */
    private void changeState() {
        if (screenState == nextState) {
            return;
        }
        if (nextState == -1) {
            session.setSuspended(true);
            session.setInputLocked(true);
        }
        switch (screenState) {
            default:
                break;
            case 2:
                leaveWalk();
                break;
            case 3:
                leaveThaw();
                break;
            case 4:
                leaveClosing();
                break;
        }
        screenState = nextState;
        switch (screenState) {
            default:
                break;
            case 1:
                enterIdle();
                break;
            case 5:
                enterCircle();
                break;
            case 2:
                enterWalk();
                break;
            case 3:
                enterThaw();
                break;
            case 4:
                enterClosing();
                break;
        }
        nextState = -2;
        if (screenState != -1) {
            session.setInputLocked(false);
        }
        session.repaintNow();
        if (session.isRunning() == false) {
            session.resumeThread();
        }
    }

    // builds the triangular grid of ice fields, one row longer each step
    private void initLevels() {
        int levelCount = 1;
        int rowLength = 1;
        ices = new int[triangleIndex(6) * 3];
        ices[0] = 5;
        ices[1] = 0;
        ices[2] = 0;
        int x = 0;
        int y = 0;
        // Each new row starts 28 px left of and 62 px above the first field of the row before, and
        // fields within a row are 56 px apart: k = 1 starts row 1 at (-28, -62), and k = 3 starts
        // row 2 at (-56, -124).
        for (int k = 1; k < ices.length / 3 - 1; k++) {
            if (levelCount == rowLength) {
                levelCount = 0;
                x = ices[(k - rowLength) * 3 + 1] - 28;
                y = ices[(k - rowLength) * 3 + 2] - 62;
                rowLength++;
            }

            // Indices below 15 start hidden (-1), and initDoors overwrites them from the save; the
            // top row, indices 15 to 20, always starts in state 5.
            if (k < triangleIndex(5) - 1) {
                ices[k * 3] = -1;
            } else {
                ices[k * 3] = 5;
            }

            ices[k * 3 + 1] = x;
            ices[k * 3 + 2] = y;
            x = x + 28 + 28;
            levelCount++;
        }

        ices[(triangleIndex(6) - 1) * 3] = -1;
        // Index 21 (field 22) lies outside the row loop: it is placed 28 px left of and 31 px
        // above index 18, the fourth field of the top row.
        ices[(triangleIndex(6) - 1) * 3 + 1] = ices[(triangleIndex(6) - 3 - 1) * 3 + 1] - 28;
        ices[(triangleIndex(6) - 1) * 3 + 2] = ices[(triangleIndex(6) - 3 - 1) * 3 + 2] - 31;
        ices[ices.length - 3] = 5;
    }

    /**
     * Maps a decoration state 0..4 to the top-left corner of its 48x50 cell in image 24, three
     * cells per row; any other value leaves the previous cell selected.
     */
    private void translateSpriteStates(int state) {
        switch (state) {
            case 0:
                spriteX = 0;
                spriteY = 0;
                break;
            case 1:
                spriteX = 48;
                spriteY = 0;
                break;
            case 2:
                spriteX = 96;
                spriteY = 0;
                break;
            case 3:
                spriteX = 0;
                spriteY = 50;
                break;
            case 4:
                spriteX = 48;
                spriteY = 50;
                break;
        }
    }

    /**
     * Copies the loaded save into both GameConfig arrays and derives the map state of every slot
     * but the last: saved values 0 to 2 give 5 and 3 gives 6. The exceptions are that indices
     * above 9 stay 5 unless the game is complete and the index is 12, and that an index of 9 or
     * below that is the current level in GameConfig state 3 stays 5. Any other saved value keeps
     * the state from initLevels.
     */
    private void initDoors(byte saveData[]) {
        // saveData must be at least as long as GameConfig.levelStates.
        for (int i = 0; i < GameConfig.levelStates.length; i++) {
            GameConfig.levelStates[i] = saveData[i];
            GameConfig.saveData[i] = saveData[i];
        }

        for (int i = 0; i < GameConfig.levelStates.length - 1; i++) {
            switch (GameConfig.levelStates[i]) {
                case 0:
                case 1:
                case 2:
                    ices[i * 3] = 5;
                    break;
                case 3:
                    if (!GameConfig.isComplete() || i != 12) {
                        if (i > 9) {
                            ices[i * 3] = 5;
                        } else if (GameConfig.getCurrentIndex() == i && GameConfig.getState() == 3) {
                            ices[i * 3] = 5;
                        } else {
                            ices[i * 3] = 6;
                        }
                    } else {
                        ices[i * 3] = 6;
                    }
                    break;
            }
        }

        // A complete game makes field 22 state 5.
        if (GameConfig.isComplete()) {
            ices[ices.length - 3] = 5;
        }
    }

    /**
     * Fields above 15 are the top row and field 22; all of them count as level 16.
     */
    private byte getLevel() {
        if (currentField > 15) {
            return 16;
        }
        return (byte) currentField;
    }

    /**
     * Save state of the level that getLevel names.
     */
    private int code() {
        if (currentField > 15) {
            return GameConfig.levelStates[15];
        }
        return GameConfig.levelStates[currentField - 1];
    }

    // number of fields in the first n rows of the triangle, plus one
    private static int triangleIndex(int n) {
        // triangleIndex(4) = 11, triangleIndex(5) = 16 and triangleIndex(6) = 22; minus one, these
        // are the first index of row 4, the first index of row 5 and the index of field 22.
        int idx = 0;
        int t = 1;
        for (int i = 0; i < n; i++) {
            idx += t;
            t++;
        }
        idx++;
        return idx;
    }

    /**
     * The map is drawn only while moveFinishState is set, and updateCircle clears it once the
     * circle has closed. The curtains are drawn over the map in every state, and a curtainHeight
     * of 0 draws nothing.
     */
    public final void paint(Graphics g) {
        if (moveFinishState) {
            paintGame(g);
        }
        ImageBank.prepareGraphics(g);
        g.setColor(20, 28, 74);
        g.fillRect(0, 0, 240, curtainHeight);
        g.fillRect(0, 320 - curtainHeight, 240, 320);
        if (screenState == 5) {
            paintDialog(g);
        }
        if (screenState == 1) {
            Dialog.paintLabels(g);
        }
    }

    // closing circle around the player sprite
    private void paintDialog(Graphics g) {
        // Centre of the circle: the player sprite position used in paintGame, plus 11 in each
        // direction.
        int x = ices[(currentField - 1) * 3 + 1] + screenX + 96 + offsetX + 13 + 11;
        int y = ices[(currentField - 1) * 3 + 2] + screenY + 135 + offsetY - 14 + 11;
        ImageBank.prepareGraphics(g);
        g.setColor(20, 28, 74);
        for (int i = 0; i < 360; i++) {
            // The shift by 16 treats the table entries as fixed point with 16 fraction bits, so
            // each point is an offset of up to radius pixels from the centre.
            startingAnimFrame[i][0] = radius * SinCosTable.sin[i] >> 16;
            startingAnimFrame[i][1] = radius * SinCosTable.cos[i] >> 16;
        }

        g.setColor(20, 28, 74);
        // These four rectangles cover everything outside the square of side 2 * radius around the
        // centre; each loop below then draws thin strips from a quarter of the circle points.
        g.fillRect(0, 0, 240, y - radius);
        g.fillRect(0, 0 + y + radius, 240, 320);
        g.fillRect(0, 0 + y - radius, x - radius, radius * 2);
        g.fillRect(0 + x + radius, 0 + y - radius, 240, radius * 2);
        for (int j = 270; j < 359; j++) {
            g.fillRect(0 + x + startingAnimFrame[j][0], 0 + y + startingAnimFrame[j][1], x + radius, startingAnimFrame[j + 1][1] - startingAnimFrame[j][1]);
        }

        for (int k = 0; k < 90; k++) {
            g.fillRect(0 + x + startingAnimFrame[k][0], 0 + y + startingAnimFrame[k][1], x + radius, startingAnimFrame[k + 1][1] + startingAnimFrame[k][1] - 1);
        }
        for (int l = 90; l < 180; l++) {
            g.fillRect((0 + x + startingAnimFrame[l][0]) - radius, 0 + y + startingAnimFrame[l][1], radius, startingAnimFrame[l + 1][1] + startingAnimFrame[l][1] - 1);
        }

        for (int i1 = 180; i1 < 270; i1++) {
            g.fillRect((0 + x + startingAnimFrame[i1][0]) - radius, 0 + y + startingAnimFrame[i1][1], radius, startingAnimFrame[i1][1] - startingAnimFrame[i1 + 1][1] + 1);
        }
    }

    /**
     * Layers are drawn back to front: background, decorations, field tiles, a band at row 4,
     * overlays on fields in state 6, a door or marker per field, then the player. Every map
     * position is shifted by the camera and by 96, 135.
     */
    private void paintGame(Graphics g) {
        g.setColor(58, 125, 188);
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i < decorations.length / 3; i++) {
            translateSpriteStates(decorations[i * 3]);
            ImageBank.drawRegion(g, ImageBank.images[24], spriteX, spriteY, 48, 50, decorations[i * 3 + 1] + screenX + 96, decorations[i * 3 + 2] + screenY + 135, 0);
        }

        // Index 21 (field 22) is left out here and hidden fields are skipped. States 5 and 6 share
        // the plain tile, while states 0..4 all use the one cell that setEndGame selects, so every
        // thawing field shows the same frame.
        for (int j = 0; j < ices.length / 3 - 1; j++) {
            if (ices[j * 3] == -1) {
                continue;
            }
            if (ices[j * 3] >= 5) {
                ImageBank.drawRegion(g, ImageBank.images[24], 48, 50, 48, 50, ices[j * 3 + 1] + screenX + 96, ices[j * 3 + 2] + screenY + 135, 0);
            } else {
                ImageBank.drawRegion(g, ImageBank.images[24], thawSpriteX, thawSpriteY, 48, 50, ices[j * 3 + 1] + screenX + 96, ices[j * 3 + 2] + screenY + 135, 0);
            }
        }

        g.setColor(255, 244, 243);
        ImageBank.prepareGraphics(g);
        // The rectangle's lower edge lies 43 px (62 - 19) above the row-4 fields, the same line on
        // which the 31x31 pieces are then drawn, one per row-4 field, indices 10 to 14.
        g.fillRect(0 + ices[(triangleIndex(4) - 1) * 3 + 1] + screenX + 96 - 500, 0 + ices[triangleIndex(4) * 3 + 2] + screenY + 135 - 62 + 19 - 500, 2500, 500);
        for (int k = triangleIndex(4) - 1; k < triangleIndex(5) - 1; k++) {
            ImageBank.drawRegion(g, ImageBank.images[24], 166, 18, 31, 31, (ices[k * 3 + 1] + screenX + 96 - 28) + 38, ices[k * 3 + 2] + screenY + 135 - 62 + 19, 0);
        }

        // Overlays for every field in state 6, field 22 included; the next loop adds a second
        // piece only for fields 1 to 10.
        for (int k = 0; k < ices.length / 3; k++) {
            if (ices[k * 3] != 6) {
                continue;
            }
            ImageBank.drawRegion(g, ImageBank.images[24], 96, 50, 57, 37, (ices[k * 3 + 1] + screenX + 96) - 4, ices[k * 3 + 2] + screenY + 135 - 29, 0);
        }

        for (int k = 0; k < triangleIndex(4) - 1; k++) {
            if (ices[k * 3] == 6) {
                ImageBank.drawRegion(g, ImageBank.images[24], 167, 0, 29, 18, ices[k * 3 + 1] + screenX + 96 + 10, ices[k * 3 + 2] + screenY + 135 - 49, 0);
            }
        }
        // Fields 1 to 15 use their own save slot, the top row (indices 15 to 20) gets nothing, and
        // field 22 reads save slot 15. A saved 3 shows the three-frame animation from image 27 at
        // frame currentFrameCount[k]; otherwise the doors table picks a 31 px wide cell of image
        // 25.
        for (int k = 0; k < triangleIndex(6); k++) {
            if (ices[k * 3] >= 5) {
                if (k < triangleIndex(5) - 1) {
                    if (GameConfig.saveData[k] == 3) {
                        ImageBank.drawRegion(g,
                                ImageBank.images[27],
                                (ImageBank.images[27].getWidth() / 3) * currentFrameCount[k],
                                0,
                                ImageBank.images[27].getWidth() / 3,
                                ImageBank.images[27].getHeight(),
                                ices[k * 3 + 1] + screenX + 96 + 17,
                                ices[k * 3 + 2] + screenY + 135 - 6,
                                0);
                    } else {
                        ImageBank.drawRegion(g, ImageBank.images[25], doors[k] * 31, 0, 31, ImageBank.images[25].getHeight(), ices[k * 3 + 1] + screenX + 96 + 11, ices[k * 3 + 2] + screenY + 135 - 16, 0);
                    }
                    continue;
                }
                if (k != triangleIndex(6) - 1) {
                    continue;
                }
                if (GameConfig.saveData[15] == 3) {
                    ImageBank.drawRegion(g,
                            ImageBank.images[27],
                            (ImageBank.images[27].getWidth() / 3) * currentFrameCount[k],
                            0,
                            ImageBank.images[27].getWidth() / 3,
                            ImageBank.images[27].getHeight(),
                            ices[k * 3 + 1] + screenX + 96 + 17,
                            ices[k * 3 + 2] + screenY + 135 - 6,
                            0);
                } else {
                    ImageBank.drawRegion(g,
                            ImageBank.images[25],
                            doors[k] * 31,
                            0,
                            31,
                            ImageBank.images[25].getHeight(),
                            ices[k * 3 + 1] + screenX + 96 + 11,
                            ices[k * 3 + 2] + screenY + 135 - 16,
                            0);
                }
            }
        }

        // Facing left uses image 28 with frames counted from its right edge, so frame 0 is the
        // rightmost 22 px; facing right uses image 29 from the left. The return skips the
        // right-facing draw.
        if (pathDirection == 3) {
            ImageBank.drawRegion(g,
                    ImageBank.images[28],
                    ImageBank.images[28].getWidth() - (spriteFrame + 1) * 22,
                    0,
                    22,
                    34,
                    ices[(currentField - 1) * 3 + 1] + screenX + 96 + offsetX + 13,
                    ices[(currentField - 1) * 3 + 2] + screenY + 135 + offsetY - 14,
                    0);
            return;
        }
        ImageBank.drawRegion(g,
                ImageBank.images[29],
                spriteFrame * 22,
                0,
                22,
                34,
                ices[(currentField - 1) * 3 + 1] + screenX + 96 + offsetX + 13,
                ices[(currentField - 1) * 3 + 2] + screenY + 135 + offsetY - 14,
                0);
    }

    /**
     * A change queued by queuePending is applied first, so the update below already runs in the
     * new state. Returns false only in state -1, telling the caller that the screen is done.
     */
    public final boolean render() {
        if (nextState != -2) {
            changeState();
        }
        switch (screenState) {
            default:
                break;
            case -1:
                return false;
            case 1:
                updateIdle();
                break;
            case 2:
                updateWalk();
                break;
            case 3:
                updateThaw();
                break;
            case 4:
                updateClosing();
                break;
            case 5:
                updateCircle();
                break;
        }
        return true;
    }

    // repeats the held direction every 500 ms
    private void updateIdle() {
        // keyTimers holds the previous and the current frame time, and their difference
        // accumulates in idleTime. A move that succeeds queues the walk; a refused move keeps the
        // direction held and is tried again on the next period.
        keyTimers[0] = keyTimers[1];
        keyTimers[1] = System.currentTimeMillis();
        if (duelState != 0) {
            idleTime += keyTimers[1] - keyTimers[0];
            if (idleTime >= 500L) {
                idleTime = 0L;
                switch (duelState) {
                    case 1:
                        if (moveUp()) {
                            queuePending(2);
                        }
                        break;
                    case 2:
                        if (moveDown()) {
                            queuePending(2);
                        }
                        break;
                    case 3:
                        if (moveLeft()) {
                            queuePending(2);
                        }
                        break;
                    case 4:
                        if (moveRight()) {
                            queuePending(2);
                        }
                        break;
                }
            }
        }
        updateTimers();
        session.repaintNow();
    }

    private void updateWalk() {
        // After arrival the held direction is checked against the new field: if the same move
        // would now be refused, onKeyReleased clears it so idle does not keep retrying. Because
        // screenState is still 2 at that point, only the duelState reset in onKeyReleased takes
        // effect. Idle then repeats a still-held direction on its first update.
        if (update()) {
            spriteFrame = 0;
            switch (duelState) {
                case 1:
                    if (ices[(currentField - 1) * 3] != 6) {
                        onKeyReleased(session.getLastKey());
                    }
                    break;
                case 2:
                    if (!canMoveDown()) {
                        onKeyReleased(session.getLastKey());
                    }
                    break;
                case 3:
                    if (currentField != doorPos[(currentField - 1) * 2] && ices[(doorNum[currentField - 3] - 1) * 3] == 6) {
                        break;
                    }
                    onKeyReleased(session.getLastKey());
                    break;
                case 4:
                    if (currentField != doorPos[(currentField - 1) * 2 + 1] && ices[(doorNum[currentField - 2] - 1) * 3] == 6) {
                        break;
                    }
                    onKeyReleased(session.getLastKey());
                    break;
                default:
                    break;
            }
            queuePending(1);
        }
        // The field markers advance once every tenth update.
        duelEnded++;
        if (duelEnded == 10) {
            updateTimers();
            duelEnded = 0;
        }

        session.repaintNow();
    }

    private void updateThaw() {
        duelEnded++;
        if (duelEnded == 10) {
            updateTimers();
            duelEnded = 0;
        }

        // When the sequence reports completion, progress is saved and the screen returns to idle;
        // leaveThaw saves once more on the way out.
        if (updateAnim()) {
            byte saveData[] = GameConfig.saveData;

            SaveManager.saveGame(saveData);
            queuePending(1);
        }

        session.repaintNow();
    }

    private void updateClosing() {
        duelEnded++;
        if (duelEnded == 10) {
            updateTimers();
            duelEnded = 0;
        }
        session.repaintNow();

        // Once the curtains meet, the session is told to go to state id 5 and this screen ends.
        if (updateEnd()) {
            session.setPendingStateId(5);
            queuePending(-1);
        }
    }

    private void updateCircle() {
        duelEnded++;
        if (duelEnded == 10) {
            updateTimers();
            duelEnded = 0;
        }

        shrinkRadius();
        // After the last repaint the map stops being drawn, and state id 4 is handed to the
        // session.
        if (radius <= 0) {
            session.repaintNow();
            moveFinishState = false;
            session.setPendingStateId(4);
            queuePending(-1);
            return;
        }
        session.repaintNow();
    }

    /**
     * Steps the thaw sequence one update at a time through pendingAnimFrame: 0 closes the curtains
     * by 5 px per update up to 75 (15 updates), 2 scrolls the map and does the work, 1 scrolls
     * back and opens the curtains, and -1 resets to 0 and reports completion. Fields from 11 up
     * skip the whole sequence unless the game is complete.
     */
    private boolean updateAnim() {
        if (currentField >= triangleIndex(4) && !GameConfig.isComplete()) {
            return true;
        }
        switch (pendingAnimFrame) {
            case 0:
                curtainHeight += 5;
                if (curtainHeight >= 75) {
                    pendingAnimFrame = 2;
                }
                break;

            case 1:
                if (scrollOffset != 0) {
                    scrollOffset--;
                    screenY--;
                } else {
                    curtainHeight -= 5;
                    if (curtainHeight <= 0)
                        pendingAnimFrame = -1;
                }
                break;

            case 2:
                // A complete game scrolls 75 px, waits 500 ms and then sets field 13 (index 12) to
                // 6; otherwise the map scrolls 37 px and setEndGame runs every 75 ms until it
                // reports the end.
                if (GameConfig.isComplete()) {
                    if (scrollOffset < 75) {
                        scrollOffset++;
                        screenY++;
                    } else {
                        // delayTimers[1] is seeded only if it was never set; delayTimers[2]
                        // collects elapsed time and is cleared after each firing.
                        if (delayTimers[1] == 0L) {
                            delayTimers[1] = System.currentTimeMillis();
                        }
                        delayTimers[0] = delayTimers[1];
                        delayTimers[1] = System.currentTimeMillis();
                        delayTimers[2] += delayTimers[1] - delayTimers[0];
                        if (delayTimers[2] >= 500L) {
                            ices[36] = 6;
                            pendingAnimFrame = 1;
                            delayTimers[2] = 0L;
                        }
                    }
                } else if (scrollOffset < 37) {
                    scrollOffset++;
                    screenY++;
                } else {
                    if (delayTimers[1] == 0L) {
                        delayTimers[1] = System.currentTimeMillis();
                    }
                    delayTimers[0] = delayTimers[1];
                    delayTimers[1] = System.currentTimeMillis();
                    delayTimers[2] += delayTimers[1] - delayTimers[0];
                    if (delayTimers[2] >= 75L) {
                        if (setEndGame()) {
                            pendingAnimFrame = 1;
                        }
                        delayTimers[2] = 0L;
                    }
                }
                break;

            default:
                pendingAnimFrame = 0;
                return true;
        }
        return false;
    }

    /**
     * Curtains grow by 2 px per update; from 0 they reach 164 after 82 updates, the first even
     * value whose double exceeds 325.
     */
    private boolean updateEnd() {
        curtainHeight += 2;
        return curtainHeight * 2 > 325;
    }

    private void shrinkRadius() {
        radius -= 10;
    }

    // moves the player from the current field towards the desired one; true when arrived
    private boolean update() {
        if (!transitionStarted) {
            toX = ices[(targetField - 1) * 3 + 1];
            toY = ices[(targetField - 1) * 3 + 2];
            fromX = ices[(currentField - 1) * 3 + 1];
            fromY = ices[(currentField - 1) * 3 + 2];
            if (fromX > toX) {
                pathDirection = 3;
            } else {
                pathDirection = 4;
            }
            widthLevels = 0;
            // Up and down walks split the vertical distance into steps of about 6 px, and
            // desiredAnimFrame, the step count, is negative going up. From field 1 to field 3: dx
            // = 28, dy = -62, desiredAnimFrame = -10, so step 1 gives pixelState1 = 28 / -10 = -2
            // and pixelState2 = 6, that is offsetX 2 and offsetY -6.
            animFrameCount = toX - fromX;
            heightLevels = toY - fromY;
            desiredAnimFrame = heightLevels / 6;
            delayTimers[1] = System.currentTimeMillis();
            transitionStarted = true;
        }

        delayTimers[0] = delayTimers[1];
        delayTimers[1] = System.currentTimeMillis();
        delayTimers[2] += delayTimers[1] - delayTimers[0];
        // Steps are 100 ms apart whatever the frame rate; until then nothing moves.
        if (delayTimers[2] < 100L) {
            return false;
        }
        spriteFrame++;
        if (spriteFrame == 4) {
            spriteFrame = 0;
        }
        // setX and setY track the negated player position as the camera target, while offsetX and
        // offsetY move the sprite away from the still unchanged currentField. The walk ends when
        // both equal the negated target.
        switch (moveDirection) {
            case 1:
                widthLevels++;
                pixelState1 = (widthLevels * animFrameCount) / desiredAnimFrame;
                pixelState2 = (widthLevels * heightLevels) / desiredAnimFrame;
                offsetX = -pixelState1;
                offsetY = -pixelState2;
                setX = -fromX + pixelState1;
                setY = -fromY + pixelState2;
                // Up walks end after |desiredAnimFrame| steps, 10 in the example, with the target
                // set exactly.
                if (widthLevels >= Math.abs(desiredAnimFrame)) {
                    setX = -toX;
                    setY = -toY;
                }
                break;

            case 2:
                widthLevels++;
                pixelState1 = (widthLevels * animFrameCount) / desiredAnimFrame;
                pixelState2 = (widthLevels * heightLevels) / desiredAnimFrame;
                offsetX = pixelState1;
                offsetY = pixelState2;
                setX = -fromX - pixelState1;
                setY = -fromY - pixelState2;
                if (widthLevels >= desiredAnimFrame) {
                    setX = -toX;
                    setY = -toY;
                }
                break;

            case 3:
                // Sideways walks change only x, 6 px per step, and fill setY from the start field
                // if it is still 0. A 56 px walk takes 10 steps: after 9 steps 54 px are covered,
                // and the tenth overshoots to 60 and is set to the target.
                if (setY == 0) {
                    setY = -fromY;
                }
                if (setX < -toX) {
                    setX += 6;
                    offsetX -= 6;
                } else {
                    setX -= 6;
                    offsetX += 6;
                }
                if (setX >= -toX) {
                    setX = -toX;
                    setY = -toY;
                }
                break;

            case 4:
                if (setY == 0) {
                    setY = -fromY;
                }
                if (setX < -toX) {
                    setX += 6;
                    offsetX -= 6;
                } else {
                    setX -= 6;
                    offsetX += 6;
                }
                if (setX <= -toX) {
                    setX = -toX;
                    setY = -toY;
                }
                break;
        }
        // The camera follows the target only inside the constructor's range, -32..32 in x and the
        // same upper bound in y; beyond it the view holds still and only the sprite moves.
        if (-setX >= ices[(triangleIndex(5) - 1) * 3 + 1] + 96 + 12 && -setX <= ices[ices.length - 5] - 96 - 12) {
            screenX = setX;
        }
        if (-setY >= ices[ices.length - 1] + 135 - ImageBank.images[25].getHeight()) {
            screenY = setY;
        }
        // On arrival the offsets are cleared so the sprite is drawn at the new currentField.
        if (setX == -toX && setY == -toY) {
            offsetX = 0;
            offsetY = 0;
            actionFrame = 0;
            transitionStarted = false;
            // fields 18 and 19 are waypoints on the way between 13 and 22
            if (targetField == 18) {
                if (currentField == 13) {
                    currentField = targetField;
                    targetField = 22;
                } else {
                    currentField = targetField;
                    targetField = 13;
                }
                return false;
            }
            if (targetField == 19) {
                if (currentField == 22) {
                    currentField = targetField;
                    targetField = 13;
                } else {
                    currentField = targetField;
                    targetField = 22;
                }
                return false;
            }
            currentField = targetField;
            return true;
        }
        // actionFrame runs 2 to walkFrames.length - 1 and then wraps to 3; clearing delayTimers[2]
        // makes the next step wait another 100 ms.
        actionFrame++;
        if (actionFrame < 2) {
            actionFrame = 2;
        } else if (actionFrame >= walkFrames.length) {
            actionFrame = 3;
        }
        delayTimers[2] = 0L;
        return false;
    }

    // thaws the fields below the current one; true when the animation is done
    private boolean setEndGame() {
        // On the first call the up-left and up-right neighbours from lastPos are checked; each one
        // with a state below 5 has its save slots reset to 0 and its index stored. 0 stands for no
        // neighbour, which works because lastPos never holds field 1.
        if (!transitionStarted) {
            if (ices[(lastPos[(currentField - 1) * 2] - 1) * 3] < 5) {
                leftThawIndex = lastPos[(currentField - 1) * 2] - 1;
                GameConfig.levelStates[leftThawIndex] = 0;
                GameConfig.saveData[leftThawIndex] = 0;
            } else {
                leftThawIndex = 0;
            }
            if (ices[(lastPos[(currentField - 1) * 2 + 1] - 1) * 3] < 5) {
                rightThawIndex = lastPos[(currentField - 1) * 2 + 1] - 1;
                GameConfig.levelStates[rightThawIndex] = 0;
                GameConfig.saveData[rightThawIndex] = 0;
            } else {
                rightThawIndex = 0;
            }
            thawFrame = 0;
            thawTick = 0;
            transitionStarted = true;
        }
        // thawFrame 0..4 selects the 48x50 cell that paintGame draws for every field in states
        // 0..4.
        switch (thawFrame) {
            case 0:
                thawSpriteX = 0;
                thawSpriteY = 0;
                break;

            case 1:
                thawSpriteX = 48;
                thawSpriteY = 0;
                break;

            case 2:
                thawSpriteX = 96;
                thawSpriteY = 0;
                break;

            case 3:
                thawSpriteX = 0;
                thawSpriteY = 50;
                break;

            case 4:
                thawSpriteX = 48;
                thawSpriteY = 50;
                break;
        }
        // Every second call the frame advances and is written as the state of the left neighbour
        // while it has one, otherwise of the right one; the final write of 5 leaves that neighbour
        // in state 5.
        thawTick++;
        if (thawTick == 2) {
            thawFrame++;
            thawTick = 0;
            if (leftThawIndex != 0) {
                if (ices[leftThawIndex * 3] < 5) {
                    ices[leftThawIndex * 3] = thawFrame;
                }
            } else if (ices[rightThawIndex * 3] < 5) {
                ices[rightThawIndex * 3] = thawFrame;
            }
        }
        // When the left neighbour reaches frame 5, the frame restarts at 0 for a pending right
        // neighbour. Frames then continue to 6, which marks the current field 6 and ends the
        // sequence: one neighbour takes 12 calls and two take 22.
        if (thawFrame == 5) {
            if (leftThawIndex != 0) {
                leftThawIndex = 0;
                if (rightThawIndex != 0) {
                    thawFrame = 0;
                }
            } else if (rightThawIndex != 0) {
                rightThawIndex = 0;
            }
        }
        if (thawFrame == 6) {
            ices[(currentField - 1) * 3] = 6;
            transitionStarted = false;
            return true;
        }
        return false;
    }

    /**
     * When the session allows it, fields 1 to 10 and field 13 become 6 and all the others 5, every
     * save slot becomes 3, and the save is written.
     */
    private void unlockAll() {
        for (int i = 0; i < 10; i++) {
            ices[i * 3] = 6;
        }
        for (int i = 10; i < ices.length / 3 - 1; i++) {
            ices[i * 3] = 5;
        }
        ices[36] = 6;
        ices[ices.length - 3] = 5;
        for (int i = 0; i < GameConfig.levelStates.length; i++) {
            GameConfig.levelStates[i] = 3;
            GameConfig.saveData[i] = 3;
        }
        SaveManager.saveGame(GameConfig.saveData);
    }

    /**
     * Like unlockAll, but field 13 keeps map state 5, its save slot becomes 2 and the last slot 0.
     */
    private void unlockAllButLast() {
        for (int i = 0; i < 10; i++) {
            ices[i * 3] = 6;
        }
        for (int i = 10; i < ices.length / 3 - 1; i++) {
            ices[i * 3] = 5;
        }
        for (int i = 0; i < GameConfig.levelStates.length - 1; i++) {
            GameConfig.levelStates[i] = 3;
            GameConfig.saveData[i] = 3;
        }
        GameConfig.levelStates[12] = 2;
        GameConfig.saveData[12] = 2;
        GameConfig.levelStates[GameConfig.levelStates.length - 1] = 0;
        GameConfig.saveData[GameConfig.levelStates.length - 1] = 0;
        SaveManager.saveGame(GameConfig.saveData);
    }

    /**
     * Each field marker waits out its countdown, then advances one frame per call through 0, 1 and
     * 2 and back to 0, where it draws a new countdown; paintGame reads only indices 0 to 21.
     */
    private void updateTimers() {
        for (int n = 0; n < currentFrameCount.length; n++) {
            pendingDraw[n]--;
            if (pendingDraw[n] <= 0) {
                currentFrameCount[n]++;
                if (currentFrameCount[n] == 3) {
                    currentFrameCount[n] = 0;
                    pendingDraw[n] = RandomUtil.nextInt(20);
                }
            }
        }
    }

    /**
     * Clears the held direction so updateIdle stops repeating it.
     */
    public final void releaseKey() {
        duelState = 0;
    }

    public final void onKeyPressed(int keyCode) {
        int gameAction = 0;
        try {
            // If the call throws IllegalArgumentException, gameAction stays 0 and only the raw key
            // code is matched.
            gameAction = session.getGameAction(keyCode);
        } catch (IllegalArgumentException ie) {
        }
        // Keys count only while idle and not between fields; the held direction is kept from the
        // press.
        if (screenState != 1 || targetField != currentField) {
            return;
        }
        // 49, 51 and 55 are the number keys 1, 3 and 7, acted on only when the session enables
        // them.
        if (session.isCheatEnabled()) {
            if (keyCode == 49) {
                unlockAll();
                SaveManager.saveGame(GameConfig.saveData);
                session.repaintNow();
                return;
            }
            // Marks the current level's slots as 3 and plays that level's ending: closing curtains
            // for level 16, the thaw sequence otherwise.
            if (keyCode == 51) {
                GameConfig.levelStates[GameConfig.getCurrentIndex()] = 3;
                GameConfig.saveData[GameConfig.getCurrentIndex()] = 3;
                if (getLevel() == 16) {
                    queuePending(4);
                    return;
                }
                queuePending(3);
                return;
            }
            if (keyCode == 55) {
                unlockAllButLast();
                SaveManager.saveGame(GameConfig.saveData);
                session.repaintNow();
                return;
            }
        }
        // A fresh press moves at once and resets idleTime, so the first automatic repeat in
        // updateIdle comes 500 ms later. Number keys 2, 8, 4 and 6 (50, 56, 52, 54) work alongside
        // the Canvas game actions UP, DOWN, LEFT and RIGHT (1, 6, 2, 5).
        keyTimers[1] = System.currentTimeMillis();
        idleTime = 0L;
        if (keyCode == 50 || gameAction == 1) {
            duelState = 1;
            if (moveUp()) {
                queuePending(2);
            }
        } else if (keyCode == 56 || gameAction == 6) {
            duelState = 2;
            if (moveDown()) {
                queuePending(2);
            }
        } else if (keyCode == 52 || gameAction == 2) {
            duelState = 3;
            if (moveLeft()) {
                queuePending(2);
            }
        } else if (keyCode == 54 || gameAction == 5) {
            duelState = 4;
            if (moveRight()) {
                queuePending(2);
            }
        }
    }

    /**
     * updateWalk also calls this with the last key while screenState is 2, and then only the held
     * direction is cleared. In idle, raw code -6 ends the screen with pending state id 2, while
     * -7, number key 5 (53) or the FIRE game action (8) shows the dialog and enters the level.
     */
    public final void onKeyReleased(int i) {
        int gameAction = 0;
        try {
            gameAction = session.getGameAction(i);
        } catch (IllegalArgumentException ex) {
        }

        duelState = 0;
        if (screenState != 1) {
            return;
        }
        if (i == -6) {
            session.setPendingStateId(2);
            queuePending(-1);
            return;
        }
        if (i == -7 || i == 53 || gameAction == 8) {
            Dialog.setVisible(true);
            enterLevel();
        }
    }

    /**
     * Moving up needs the current field in state 6, and facing picks the up-right or up-left
     * neighbour from lastPos: field 4 facing right goes to field 8, facing left to field 7. From
     * field 13 the walk goes through waypoint 19 or 18 towards field 22.
     */
    private boolean moveUp() {
        moveDirection = 1;
        if (currentField == 13 && ices[(currentField - 1) * 3] == 6) {
            if (pathDirection == 4) {
                targetField = 19;
            } else {
                targetField = 18;
            }
            return true;
        }
        if (ices[(currentField - 1) * 3] == 6) {
            if (pathDirection == 4) {
                targetField = lastPos[(currentField - 1) * 2 + 1];
                return true;
            } else {
                targetField = lastPos[(currentField - 1) * 2];
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Field 1 has nothing below it, and field 22 returns through waypoint 19 or 18 by facing. The
     * listed fields sit at a row end with a single field below, taken from doorNum without
     * checking its state: field 4 goes to doorNum[2] = field 2. All others must find a lower field
     * in state 6 through lastPos.
     */
    private boolean moveDown() {
        moveDirection = 2;
        if (currentField == 1) {
            return false;
        }
        if (currentField == 22) {
            if (pathDirection == 4) {
                targetField = 19;
                return true;
            } else {
                targetField = 18;
                return true;
            }
        }
        if (currentField == 2 || currentField == 4 || currentField == 7 || currentField == 11 || currentField == 3 || currentField == 6 || currentField == 10 || currentField == 15) {
            targetField = doorNum[currentField - 2];
            return true;
        }

        // fields that lead up to the current one
        int nodeIndices[] = new int[2];
        nodeIndices[0] = nodeIndices[1] = -1;
        int pathsFound = 0;
        // Field 5 example: lastPos[3] = 5 (odd) gives nodeIndices[0] = 1, field 2, and lastPos[4]
        // = 5 (even) gives nodeIndices[1] = 2, field 3. Facing right tries field 3 first, facing
        // left field 2; the entries are 0-based indices, hence the + 1.
        for (int i = 0; i < lastPos.length; i++) {
            if (pathsFound >= 2) {
                break;
            }
            if (lastPos[i] == currentField) {
                if (i % 2 == 0) {
                    nodeIndices[1] = i / 2;
                } else {
                    nodeIndices[0] = i / 2;
                }
                pathsFound++;
            }
        }

        if (nodeIndices[0] == -1) {
            nodeIndices[0] = currentField;
        }
        if (nodeIndices[1] == -1) {
            nodeIndices[1] = currentField;
        }
        if (pathDirection == 4) {
            if (ices[nodeIndices[1] * 3] == 6) {
                targetField = nodeIndices[1] + 1;
                return true;
            }
            if (ices[nodeIndices[0] * 3] == 6) {
                targetField = nodeIndices[0] + 1;
                return true;
            }
        } else {
            if (ices[nodeIndices[0] * 3] == 6) {
                targetField = nodeIndices[0] + 1;
                return true;
            }
            if (ices[nodeIndices[1] * 3] == 6) {
                targetField = nodeIndices[1] + 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Answers whether moveDown would succeed, using the same cases, but sets targetField only at
     * field 22; updateWalk uses it to decide whether a held down key stays held.
     */
    private boolean canMoveDown() {
        if (currentField == 1) {
            return false;
        }
        if (currentField == 22) {
            if (pathDirection == 4) {
                targetField = 19;
                return true;
            } else {
                targetField = 18;
                return true;
            }
        }
        if (currentField == 2 || currentField == 4 || currentField == 7 || currentField == 11 || currentField == 3 || currentField == 6 || currentField == 10 || currentField == 15) {
            return true;
        }
        int nodeIndices[] = new int[2];
        nodeIndices[0] = nodeIndices[1] = -1;
        int pathsFound = 0;
        for (int i = 0; i < lastPos.length && pathsFound < 2; i++) {
            if (lastPos[i] == currentField) {
                if (i % 2 == 0) {
                    nodeIndices[1] = i / 2;
                } else {
                    nodeIndices[0] = i / 2;
                }
                pathsFound++;
            }
        }

        if (nodeIndices[0] == -1) {
            nodeIndices[0] = currentField;
        }
        if (nodeIndices[1] == -1) {
            nodeIndices[1] = currentField;
        }
        if (pathDirection == 4) {
            if (ices[nodeIndices[1] * 3] == 6) {
                return true;
            }
            if (ices[nodeIndices[0] * 3] == 6) {
                return true;
            }
        } else {
            if (ices[nodeIndices[0] * 3] == 6) {
                return true;
            }
            if (ices[nodeIndices[1] * 3] == 6) {
                return true;
            }
        }
        return false;
    }

    private boolean moveLeft() {
        // the first press only turns the player around
        if (pathDirection == 4) {
            pathDirection = 3;
            return false;
        }
        moveDirection = 3;
        // At field 5, doorPos[8] = 4 is the left end of its row, and doorNum[2] = field 2 is the
        // lower field between 4 and 5; if it is in state 6, targetField becomes 4. pathDirection
        // is already 3 from the turn above.
        if (currentField != doorPos[(currentField - 1) * 2] && ices[(doorNum[currentField - 3] - 1) * 3] == 6) {
            targetField--;
            return true;
        } else {
            return false;
        }
    }

    private boolean moveRight() {
        // the first press only turns the player around
        if (pathDirection == 3) {
            pathDirection = 4;
            return false;
        }
        pathDirection = 4;
        moveDirection = 4;
        // At field 5 the right end of the row is doorPos[9] = 6, and the field checked is
        // doorNum[3] = field 3; on success targetField becomes 6.
        if (currentField != doorPos[(currentField - 1) * 2 + 1] && ices[(doorNum[currentField - 2] - 1) * 3] == 6) {
            targetField++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * A finished level (code 3) is entered with GameConfig state 1, any other with its saved value
     * plus one; the closing circle then runs before the session switches screens.
     */
    private void enterLevel() {
        if (code() == 3) {
            GameConfig.setState((byte) 1);
        } else {
            GameConfig.setState((byte) (code() + 1));
        }
        queuePending(5);
    }


    /**
     * Cell of image 25 per field index: 9 for field 1 and the top row, 4 for field 22.
     */
    private static final byte doors[] = {
            9, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 9, 9, 9, 9, 9, 9, 4};
    /**
     * Two entries per field: the fields reached going up-left and up-right from field n sit at
     * indices (n-1)*2 and (n-1)*2+1. moveDown searches this table in reverse, so an even match
     * means the current field is the up-left target.
     */
    private static final int lastPos[] = {
            2, 3, 4, 5, 5, 6, 7, 8, 8, 9, 9, 10, 11, 12, 12, 13, 13,
            14, 14, 15, 11, 11, 12, 12, 18, 19, 14,
            14, 15, 15, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22
    };
    /**
     * The neighbour a sideways move checks, read at currentField - 3 going left and
     * currentField - 2 going right. The move only goes ahead if that neighbour's state is 6.
     */
    private static final int doorNum[] = {
            1, 1, 2, 3, 3, 4, 5, 6, 6, 7, 8, 9, 10, 10, 11, 12, 13, 14, 15, 15, 19
    };
    /**
     * Two entries per field, at (n-1)*2 and (n-1)*2+1: the left and right ends of its row. The top
     * row uses 18 and 19, and field 22 is its own end; sideways moves stop at these.
     */
    private static final int doorPos[] = {
            1, 1, 2, 3, 2, 3, 4, 6, 4, 6, 4, 6, 7, 10, 7, 10, 7,
            10, 7, 10, 11, 15, 11, 15, 11, 15, 11, 15,
            11, 15, 18, 19, 18, 19, 18, 19, 18, 19,
            18, 19, 18, 19, 22, 22
    };
    // sprite state, x, y per decoration
    private static final int decorations[] = {
            0, -5, 133,
            0, 166, 200,
            0, 37, 261,
            0, 111, 306,
            2, 185, 131,
            2, 143, 267,
            2, 38, 317,
            3, 2, 206,
            3, 169, 328
    };
    /**
     * Three ints per field index (state, x, y), 66 in all, with index 21 as field 22. paintGame
     * skips state -1 and draws states 0..4 as thaw frames; moving up needs state 6.
     */
    private int ices[];
    /**
     * 1-based field numbers; they differ only during a walk, and onKeyPressed ignores keys while
     * they do.
     */
    private int currentField = 1;
    private int targetField = 1;
    /**
     * Static so the one-time shift in the constructor is not applied again by later instances.
     */
    private static boolean decorationsShifted = false;
    private int spriteX;
    private int spriteY;
    /**
     * Set when the constructor picks its first state and cleared once the circle has closed; the
     * map is painted only while it is true.
     */
    private boolean moveFinishState = false;
    private boolean musicPending = true;
    /**
     * -2 means no change is queued; -1 ends the screen.
     */
    private int nextState = -2;
    /**
     * [0] previous time, [1] current time, [2] time collected since the last step; used both by
     * walking and by the thaw sequence.
     */
    private long delayTimers[] = {0L, 0L, 0L};
    /**
     * Phase of updateAnim, visited in the order 0, 2, 1, -1.
     */
    private byte pendingAnimFrame = 0;
    private int thawTick = 50;
    /**
     * Camera offsets used for drawing.
     */
    private int screenX = 0;
    private int screenY = 0;
    /**
     * Camera target: the negated player position, not clamped.
     */
    private int setX = 0;
    private int setY = 0;
    /**
     * 1 up, 2 down, 3 left, 4 right, as set by the move methods.
     */
    private byte moveDirection = 0;
    /**
     * Facing: 3 left, 4 right.
     */
    private byte pathDirection = 4;
    private byte actionFrame = 0;
    private static final byte walkFrames[] = {
            7, 6, 1, 2, 3, 4, 5
    };
    private int offsetX = 0;
    private int offsetY = 0;
    private int spriteFrame = 0;
    /**
     * Shared by update and setEndGame; each clears it when it finishes.
     */
    private boolean transitionStarted = false;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int pixelState1 = 0;
    private int pixelState2 = 0;
    private int animFrameCount = 0;
    private int heightLevels = 0;
    /**
     * Step count of an up or down walk, negative going up.
     */
    private int desiredAnimFrame = 0;
    private int widthLevels = 0;
    private int radius = 0;
    /**
     * Allocated in enterCircle; paintDialog needs it and is only called in state 5.
     */
    private int startingAnimFrame[][];
    private int curtainHeight = 0;
    /**
     * Pixels the map has been scrolled by updateAnim, undone in its phase 1.
     */
    private int scrollOffset = 0;
    private int thawSpriteX = 0;
    private int thawSpriteY = 0;
    private int thawFrame = 0;
    private int leftThawIndex = 0;
    private int rightThawIndex = 0;
    /**
     * One marker frame and one countdown per field index; 23 entries, of which paintGame reads 0
     * to 21.
     */
    private int[] currentFrameCount = new int[23];
    private int[] pendingDraw = new int[23];
    private long idleTime = 0L;
    /**
     * Held direction: 1 up, 2 down, 3 left, 4 right, 0 none.
     */
    private byte duelState = 0;
    private long keyTimers[] = {0L, 0L};
    private GameCanvas session;
    /**
     * Stays at 0 until the constructor's first setState.
     */
    private int screenState;
    /**
     * Update counter for updateTimers, reset at every tenth update and on entering a state.
     */
    private int duelEnded = 0;

}
