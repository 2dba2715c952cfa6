/*
 * Starts a phone at the main menu, walks the map to level 16 and wins its three stages, then
 * checks that the ending's snow moves and that 5 cuts the ending short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Winning the last level shows the ending, then the main menu. */
public class EndingTest {
    @Test
    public void winningLevel16ShowsTheEndingWithItsSnowThenTheMainMenu() {
        GameCanvas canvas = Phone.startToMainMenu(0, false);
        Phone.cheatAndPlay(canvas);
        // cheat 1 finishes levels 1-15, then the way up to field 22
        for (char key : "142622422".toCharArray()) {
            Phone.press(canvas, key);
            Phone.awaitMapIdle(canvas);
        }
        MapScreen level = Phone.enterLevel(canvas);
        assertEquals(16, GameConfig.getLevel());
        for (int stage = 1; stage <= 3; stage++) {
            Solver.play(level, key -> Phone.press(canvas, key));
            // MapScreen state 2 is WON; the left soft key starts the next stage, or after stage 3
            // sets the game state to 4 and leaves.
            Phone.await("the stage won", () -> Phone.number(level, "state") == 2);
            Phone.press(canvas, Phone.LEFT_SOFT);
        }
        Phone.await("the ending", () -> Phone.screen(canvas) == 5 && canvas.storyScene != null);
        SnowParticle flake = ((SnowParticle[]) Phone.get(canvas.storyScene, "snow"))[0];
        int y = Phone.number(flake, "y");
        // At 50 ms a frame, 300 ms gives about six updates, so even a flake that moves every other
        // frame moves.
        Phone.pause(300);
        assertNotEquals(y, Phone.number(flake, "y"));
        // 5 sets the frame count to its end, so the next update hands on to state 2.
        Phone.press(canvas, '5');
        Phone.await("the main menu", () -> Phone.screen(canvas) == 2 && Phone.menuState(canvas) == 0);
    }
}
