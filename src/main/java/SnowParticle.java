/*
 * Simulates one snowflake on a 240×320 screen that falls at its own speed while swaying sideways,
 * and respawns above the top after reaching the bottom. update moves it only on every period-th
 * call, and draw paints a 1- or 2-pixel square at x plus drift.
 */
import javax.microedition.lcdui.Graphics;

public final class SnowParticle {
    private int x;
    private int y;
    private int speed;
    private int range;
    /**
     * Sideways offset from x; it moves 1 per step and reverses after passing plus or minus range.
     */
    private int drift;
    private boolean movingRight = true;
    private int period = 0;
    private int counter = 0;
    public int size;

    public SnowParticle(int size, int period) {
        this.period = period;
        this.size = size;
        this.x = RandomUtil.nextInt(240);
        this.speed = RandomUtil.nextInt(this.size / 2) + this.size / 2;
        this.range = RandomUtil.nextInt(this.size) + this.size + 10;
        this.drift = RandomUtil.nextInt(this.range);
        // Start y is 320 minus a random amount, so flakes begin spread over the screen and above
        // it.
        this.y = -RandomUtil.nextInt(480) + 320;
    }

    public final void update() {
        ++this.counter;
        // Example: with period 3, the flake moves on the 3rd, 6th, 9th call and so on.
        if (this.counter != this.period) {
            return;
        }
        this.counter = 0;
        this.y += this.speed;
        // Respawn above the screen once the flake reaches the bottom
        if (this.y > 317) {
            this.x = RandomUtil.nextInt(240);
            this.y = -RandomUtil.nextInt(160);
            this.speed = RandomUtil.nextInt(this.size / 2) + this.size / 2;
            this.range = RandomUtil.nextInt(this.size) + this.size + 10;
            this.drift = RandomUtil.nextInt(this.range);
            if (RandomUtil.nextInt(2) == 0) {
                this.movingRight = false;
            } else {
                this.movingRight = true;
            }
        }
        if (this.movingRight) {
            ++this.drift;
        } else {
            --this.drift;
        }
        // Example: with range 15, drift turns around after reaching 16 and walks back toward -16.
        if (this.drift > this.range || this.drift < -this.range) {
            this.movingRight = !this.movingRight;
        }
    }

    public final void draw(Graphics g) {
        // Flakes faster than size/2 are drawn 2×2, slower ones 1×1.
        if (this.speed > this.size / 2) {
            g.fillRect(this.x + this.drift, this.y, 2, 2);
        } else {
            g.fillRect(this.x + this.drift, this.y, 1, 1);
        }
    }
}
