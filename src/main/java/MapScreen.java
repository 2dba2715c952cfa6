import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level screen: stage GameConfig.getState() (1-3) of level GameConfig.getLevel() (1-16), played
 * on a 7x7 field of ice. Inuk walks over the field with 2, 4, 6, 8 or the D-pad; a press in a new
 * direction turns him that way first. The left soft key or 5 takes the penguin he stands on and puts it on an empty
 * cell; each penguin is moved once at most. The right soft key pushes the penguin in front of him,
 * once a stage: it falls the way he faces and knocks down the penguin it lands on, and so on. A fat
 * penguin never falls and stops the chain. The stage is won when every penguin but the fat ones has
 * fallen, the king (where there is one) last. Key 1 opens the level's menu.
 */
public final class MapScreen {
    /**
     * Seven cells of 32 pixels from x 8 and y 40 cover x 8-231 and y 40-263.
     */
    private static final int SIZE = 7;
    private static final int CELL = 32;
    private static final int LEFT = 8;
    private static final int TOP = 40;

    // what stands on a cell; the images are 33 + kind
    private static final byte EMPTY = 0;
    /**
     * Equal to the indexes in ".pfk", which startStage relies on; their images are 34-36.
     */
    private static final byte PENGUIN = 1;
    private static final byte FAT = 2;
    private static final byte KING = 3;

    /**
     * Set only by leave; update returns false from then on.
     */
    private static final int LEAVING = -1;
    private static final int PLAYING = 0;
    private static final int FALLING = 1;
    private static final int WON = 2;
    private static final int LOST = 3;
    private static final int MENU = 4;

    /**
     * Three stages a level, rows of 7 cells top to bottom: '.' ice, 'p' a penguin, 'f' a fat one,
     * 'k' the king.
     */
    static final String[] STAGES = {
            "......................p.....................p....", "....p..................................p.........", "........................pp......................p",
            "p..........p.....................................", ".........p..............p........................", ".p............................p.................p",
            ".........k...............................p.......", "............k.p..................................", "..p..............p............................k..",
            "........p..................k................p....", ".....................k..............p..........p.", "...................pp......p...................k.",
            "........................p............f.p..k......", ".............pk.............................f..p.", "..k..p...p.....f................................p",
            "....p........f..........k.........p..............", ".......k..................p...........p.......f..", "..........pp.f...............pk..................",
            "k..............p.p.f.......................p.....", "...p.................k.p...................p...f.", "....f....p.p...............p.p..............k....",
            "....f.....p.......p...k.........p................", "......p.......p.............fk................p..", "...p.kf.............................pp...p.......",
            ".....k...................f..........p..p...f.p...", "....................p...........f..p...p...f.k...", "........pp...f..p...k...p............f...........",
            "......p....p......p.....p..f.....k............f..", "k.p........pp....fp.................f............", "..........k.f...ppp...f....p...................p.",
            ".f.p.............pk.p...pf.......................", ".....p.f..p.p...p....................f..........k", ".........f.......pp.....fp........p..p........k..",
            "f.............p..f.............p...p.....k.p.....", "............p.p...p.........pf...f............k..", "................p.....f.p.....p.p..kp...........f",
            "k.........p....f......p..pp...........f..p.......", "..p.p....p...p....p.................f.........kf.", ".....f..........p.f..........p.k...p........p.p..",
            "k.....f..........p.f....p...p..............p....p", "..p.p....p.p.....p.f.k..............f............", "...f.........p....p..........p..p....p....k....f.",
            "...f................pp..kp.p........p.f..........", ".p........p.............pfk...pp....f............", "......f..........p...p........p...p.....f.p.k....",
            ".......f...k.....p.......p....pp.....p.f.........", ".....k.......p..p...p.......p..f..........fp.....", "....p......p...p...p......kf..f........p........."
    };

    private GameCanvas game;
    /**
     * The stage on screen, 1-3; kept apart from GameConfig's state, which endChain may set to 4.
     */
    private byte stage = 1;
    /**
     * Indexed by cell, y * 7 + x, cell 0 top left.
     */
    private final byte[] kinds = new byte[SIZE * SIZE];
    private final boolean[] fallen = new boolean[SIZE * SIZE];
    /**
     * Marks the cells penguins were put on; a penguin on a marked cell can't be taken again.
     */
    private final boolean[] moved = new boolean[SIZE * SIZE];
    private int cursor = 0;
    private int facingX = 1;
    private int facingY = 0;
    /**
     * The kind Inuk holds; while not EMPTY it is off the field and push is refused.
     */
    private byte carried = EMPTY;
    /**
     * The cell that lies down on the next update.
     */
    private int falling = -1;
    /**
     * The kind of the last penguin to lie down, which the king rule checks.
     */
    private byte lastFallen = EMPTY;
    private int state = PLAYING;
    /**
     * What RESUME goes back to; FALLING here restarts the chain where it stopped.
     */
    private int stateUnderMenu = PLAYING;
    private int menuSelection = 0;

    public MapScreen(GameCanvas game) {
        this.game = game;
        // The background (33) and the three penguin kinds (34-36).
        for (int i = 33; i <= 36; i++) {
            ImageBank.requestImage(i);
        }
        ImageBank.commitImages();
        game.setFrameDelay(150L);
        startStage();
        game.setSuspended(false);
        game.setInputLocked(false);
    }

    public static void unload() {
        for (int i = 33; i <= 36; i++) {
            ImageBank.releaseImage(i);
        }
        ImageBank.commitImages();
    }

    /** Lays out the current stage afresh. */
    private void startStage() {
        stage = GameConfig.getState();
        // Three strings a level: level 2 stage 3 is STAGES[5], level 16 stage 3 the last one,
        // STAGES[47].
        String layout = STAGES[GameConfig.getCurrentIndex() * 3 + stage - 1];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = (byte) ".pfk".indexOf(layout.charAt(i));
            fallen[i] = false;
            moved[i] = false;
        }
        // Inuk starts top left, facing right.
        cursor = 0;
        facingX = 1;
        facingY = 0;
        carried = EMPTY;
        lastFallen = EMPTY;
        setState(PLAYING);
    }

    private void setState(int value) {
        state = value;
        int language = game.getLanguage();
        // The labels are hidden while the chain runs; FALLING and LEAVING keep the labels they
        // had.
        Dialog.setVisible(state != FALLING);
        switch (state) {
            case PLAYING:
                // The left label tells take (13) from put (14), so it changes with carried.
                Dialog.setLabels(GameStrings.menuTexts[language][carried == EMPTY ? 13 : 14], GameStrings.menuTexts[language][11]);
                break;
            case WON:
                Dialog.setLabels(GameStrings.menuTexts[language][16], "");
                break;
            case LOST:
                Dialog.setLabels(GameStrings.menuTexts[language][15], GameStrings.menuTexts[language][17]);
                break;
            case MENU:
                Dialog.setLabels("", GameStrings.menuTexts[language][12]);
                break;
        }
    }

    /** Hands on to GameCanvas state target on the next update. */
    private void leave(int target) {
        game.setPendingStateId(target);
        state = LEAVING;
    }

    public boolean update() {
        if (state == LEAVING) {
            return false;
        }
        if (state == FALLING) {
            // One penguin lies down per update, so a chain of four takes four frames, about 600 ms
            // at 150 ms a frame.
            fallNext();
        }
        game.repaintNow();
        return true;
    }

    /** The cell next to cell in the direction dx, dy, or -1 off the field. */
    private static int neighbour(int cell, int dx, int dy) {
        // Checked per axis so a step off the right edge gives -1 instead of the next row's first
        // cell: cell 6 with dx 1 is -1, not 7.
        int x = cell % SIZE + dx;
        int y = cell / SIZE + dy;
        if (x < 0 || x >= SIZE || y < 0 || y >= SIZE) {
            return -1;
        }
        return y * SIZE + x;
    }

    /** One step of the chain: the falling penguin lies down and the one it lands on falls next. */
    private void fallNext() {
        fallen[falling] = true;
        lastFallen = kinds[falling];
        // The chain follows Inuk's facing, which stays fixed while FALLING since only PLAYING
        // turns him.
        int next = neighbour(falling, facingX, facingY);
        // A fallen penguin stops it too, so no cell falls twice.
        if (next != -1 && kinds[next] != EMPTY && kinds[next] != FAT && !fallen[next]) {
            falling = next;
            return;
        }
        endChain();
    }

    private void endChain() {
        boolean king = false;
        for (int i = 0; i < kinds.length; i++) {
            // Any standing penguin that isn't fat loses the stage.
            if (kinds[i] != EMPTY && kinds[i] != FAT && !fallen[i]) {
                setState(LOST);
                return;
            }
            // Reached only for cells that are fallen, fat or empty, so a standing king has already
            // lost above.
            king |= kinds[i] == KING;
        }
        // Where there is a king, he must be the one that lay down last.
        if (king && lastFallen != KING) {
            setState(LOST);
            return;
        }
        // The level's entry counts the stages won; a finished level that is replayed keeps its 3.
        int index = GameConfig.getCurrentIndex();
        if (GameConfig.levelStates[index] < stage) {
            GameConfig.levelStates[index] = stage;
            // Written with the same value, which keeps saveData equal to levelStates.
            GameConfig.saveData[index] = stage;
        }
        if (stage == 3) {
            // State 4 tells the map that the level was won, so it thaws the fields above it.
            GameConfig.setState((byte) 4);
        }
        SaveManager.saveGame(GameConfig.saveData);
        setState(WON);
    }

    private void takeOrPut() {
        if (carried == EMPTY) {
            // Nothing to take on an empty cell, and a penguin already moved stays where it is.
            if (kinds[cursor] == EMPTY || moved[cursor]) {
                return;
            }
            carried = kinds[cursor];
            // The cell it was taken from stays unmarked; only the cell it is put on is marked.
            kinds[cursor] = EMPTY;
        } else {
            if (kinds[cursor] != EMPTY) {
                return;
            }
            kinds[cursor] = carried;
            moved[cursor] = true;
            carried = EMPTY;
        }
        // Refreshes the left label between take and put.
        setState(PLAYING);
    }

    private void push() {
        int target = neighbour(cursor, facingX, facingY);
        // Needs empty hands and a penguin right in front; off the field or bare ice does nothing.
        if (carried != EMPTY || target == -1 || kinds[target] == EMPTY) {
            return;
        }
        if (kinds[target] == FAT) {
            // A fat penguin does not fall: the push is spent on it.
            endChain();
            return;
        }
        falling = target;
        setState(FALLING);
    }

    private void openMenu() {
        stateUnderMenu = state;
        // Each opening starts at RESUME.
        menuSelection = 0;
        setState(MENU);
    }

    private void chooseMenuItem() {
        switch (menuSelection) {
            case 0:
                // RESUME brings back the labels of the state under the menu.
                setState(stateUnderMenu);
                break;
            case 1:
                // MAP hands on to GameCanvas state 3, MAIN MENU to state 2.
                leave(3);
                break;
            case 2:
                leave(2);
                break;
        }
    }

    /** Hidden in play: the level's menu is open when the game comes back, and the chain waits under it. */
    public void pause() {
        // Not reopened over an open menu, which would store MENU as the state to resume.
        if (state != LEAVING && state != MENU) {
            openMenu();
        }
    }

    private int gameAction(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for a code that is no key, as the soft
            // keys -6 and -7 may be; those count as no action.
            return game.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Walking, and moving through the menu, happen as the key goes down. */
    public void onKeyPressed(int keyCode) {
        int action = gameAction(keyCode);
        int dx = 0;
        int dy = 0;
        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            dy = -1;
        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            dy = 1;
        } else if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
            dx = -1;
        } else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
            dx = 1;
        } else {
            return;
        }
        if (state == MENU) {
            // Wraps around: up from 0 gives (0 + 3 - 1) % 3 = 2. Left and right leave the
            // selection as it is.
            menuSelection = (menuSelection + 3 + dy) % 3;
        } else if (state == PLAYING) {
            // As on the ice map, the first press in a new direction only turns Inuk around.
            int next = neighbour(cursor, dx, dy);
            // Turning happens even at the edge; a step off the field leaves him standing.
            if (facingX != dx || facingY != dy) {
                facingX = dx;
                facingY = dy;
            } else if (next != -1) {
                cursor = next;
            }
        }
    }

    /** Taking, putting, pushing and choosing happen as the key comes up. */
    public void onKeyReleased(int keyCode) {
        boolean fire = keyCode == Canvas.KEY_NUM5 || gameAction(keyCode) == Canvas.FIRE;
        // Checked before the switch so key 1 also works during a chain; in WON and LOST it does
        // nothing.
        if (keyCode == Canvas.KEY_NUM1 && (state == PLAYING || state == FALLING)) {
            openMenu();
            return;
        }
        switch (state) {
            case PLAYING:
                if (keyCode == -6 || fire) {
                    takeOrPut();
                } else if (keyCode == -7) {
                    push();
                }
                break;
            case WON:
                if (keyCode == -6 || fire) {
                    if (stage == 3) {
                        leave(3);
                    } else {
                        // Stages 1 and 2 go on to the next stage of the same level, already saved
                        // by endChain.
                        GameConfig.setState((byte) (stage + 1));
                        startStage();
                    }
                }
                break;
            case LOST:
                if (keyCode == -6 || fire) {
                    startStage();
                } else if (keyCode == -7) {
                    // Giving up goes to the map without touching the saved progress.
                    leave(3);
                }
                break;
            case MENU:
                if (keyCode == -7 || fire) {
                    chooseMenuItem();
                }
                break;
        }
    }

    public void paint(Graphics g) {
        ImageBank.prepareGraphics(g);
        g.drawImage(ImageBank.images[33], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        for (int i = 0; i < kinds.length; i++) {
            int x = LEFT + i % SIZE * CELL;
            int y = TOP + i / SIZE * CELL;
            g.drawRect(x, y, CELL - 1, CELL - 1);
            if (kinds[i] != EMPTY) {
                Image image = ImageBank.images[33 + kinds[i]];
                if (fallen[i]) {
                    // lying down: the lower half of the image, on the cell's floor
                    ImageBank.drawRegion(g, image, 0, image.getHeight() / 2, image.getWidth(), image.getHeight() / 2, x + (CELL - image.getWidth()) / 2, y + CELL - image.getHeight() / 2, 0);
                } else {
                    // Standing: centred, bottom 2 pixels above the cell's floor.
                    g.drawImage(image, x + CELL / 2, y + CELL - 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
        // Inuk: a frame on his cell, a bar on the side he faces, and the penguin he carries above it
        int x = LEFT + cursor % SIZE * CELL;
        int y = TOP + cursor / SIZE * CELL;
        g.setColor(20, 28, 74);
        g.drawRect(x + 1, y + 1, CELL - 3, CELL - 3);
        // The 6x6 bar is pushed 13 pixels from the cell's middle the way he faces: facing right it
        // covers x + 26 to x + 31, facing up y to y + 5.
        g.fillRect(x + CELL / 2 - 3 + facingX * (CELL / 2 - 3), y + CELL / 2 - 3 + facingY * (CELL / 2 - 3), 6, 6);
        if (carried != EMPTY) {
            // Drawn above the cell, its bottom on the cell's top edge.
            g.drawImage(ImageBank.images[33 + carried], x + CELL / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][3], 60, 12);
        // For example "3-2" for level 3, stage 2.
        TextRenderer.drawCentered(g, GameConfig.getLevel() + "-" + stage, 200, 12);
        if (state == MENU) {
            paintMenu(g);
        }
        Dialog.paintLabels(g);
    }

    /** RESUME, MAP and MAIN MENU, laid out like the main menu's items. */
    private void paintMenu(Graphics g) {
        Image selector = ImageBank.images[ImageBank.MENU_SELECTOR];
        g.setColor(20, 28, 74);
        // The band covers y 120-219 behind the three rows at 145, 170 and 195.
        g.fillRect(0, 120, 240, 100);
        int[] texts = {18, 37, 38};
        for (int i = 0; i < texts.length; i++) {
            int y = 145 + i * 25;
            // The selector image holds two halves, the top one for a plain item and the bottom one
            // for the selected item, centred on the row.
            ImageBank.drawRegion(g, selector, 0, i == menuSelection ? selector.getHeight() / 2 : 0, selector.getWidth(), selector.getHeight() / 2, 120 - selector.getWidth() / 2, y - selector.getHeight() / 4, 0);
            TextRenderer.drawCentered(g, GameStrings.menuTexts[game.getLanguage()][texts[i]], 120, y - 2);
        }
    }
}
