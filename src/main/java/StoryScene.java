import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The ending, after the last level is won: Inuk is home (image 46) under falling snow. It hands on
 * to the main menu after a while, or on 5, FIRE or a soft key.
 */
public final class StoryScene {
    /**
     * 200 frames at 50 ms, about 10 seconds.
     */
    private static final int FRAMES = 200;

    private GameCanvas game;
    private final SnowParticle[] snow = new SnowParticle[60];
    private int frame = 0;

    public StoryScene(GameCanvas game) {
        this.game = game;
        ImageBank.requestImage(46);
        ImageBank.commitImages();
        for (int i = 0; i < snow.length; i++) {
            // big flakes move every frame, small ones every other frame
            snow[i] = new SnowParticle(2 + RandomUtil.nextInt(5), 1 + i % 2);
        }
        Dialog.setLabels("", "");
        game.setFrameDelay(50L);
        game.setSuspended(false);
        game.setInputLocked(false);
    }

    public static void releaseResources() {
        ImageBank.releaseImage(46);
        ImageBank.commitImages();
    }

    public boolean update() {
        // Leaves on the update after frame reaches 200, whether it got there by counting or by a
        // key.
        if (frame >= FRAMES) {
            game.setPendingStateId(2);
            return false;
        }
        frame++;
        for (int i = 0; i < snow.length; i++) {
            snow[i].update();
        }
        game.repaintNow();
        return true;
    }

    public void render(Graphics g) {
        ImageBank.prepareGraphics(g);
        // Bottom-centred at 120, 320, under the flakes drawn next.
        g.drawImage(ImageBank.images[46], 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(255, 255, 255);
        for (int i = 0; i < snow.length; i++) {
            snow[i].draw(g);
        }
    }

    public void onKeyReleased(int keyCode) {
        int action = 0;
        try {
            action = game.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == -6 || keyCode == -7) {
            // Ends on the next update rather than at once, so the hand-over always happens from
            // update.
            frame = FRAMES;
        }
    }
}
