import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What a player chose and reached is there after EXIT and a new start. */
public class RestartTest {
    @Test
    public void languageProgressAndLevelSurviveExitAndRestart() {
        // Two presses down pick language 2.
        GameCanvas canvas = Phone.startToMainMenu(2, false);
        Phone.cheatAndPlay(canvas);
        Phone.press(canvas, '3');
        Phone.awaitMapIdle(canvas);
        assertEquals(3, GameConfig.levelStates[0]);
        Phone.toMainMenu(canvas);
        // EXIT is the last item: 2 wraps to it; it asks, and the left soft key says yes
        Phone.press(canvas, '2');
        Phone.press(canvas, '5');
        Phone.await("the exit prompt", () -> Phone.menuState(canvas) == 7);
        Phone.press(canvas, Phone.LEFT_SOFT);
        // Waits until the first game has stopped before the second start begins.
        Phone.await("the game to stop", () -> Phone.flag(canvas, "stopped"));

        GameCanvas again = Phone.start();
        // With a language saved, the second start skips the language list and opens at the music
        // prompt.
        Phone.await("the music prompt", () -> again.introScreen != null && again.introScreen.state == 0);
        assertEquals(2, again.getLanguage());
        Phone.throughMusicPrompt(again, false);
        // PLAY after progress: CONTINUE or NEW GAME
        Phone.press(again, '5');
        Phone.await("the second menu", () -> Phone.menuState(again) == 1);
        Phone.press(again, '5');
        Phone.awaitMapIdle(again);
        // The progress comes back from the save on CONTINUE.
        assertEquals(3, GameConfig.levelStates[0]);
        assertEquals(0, GameConfig.levelStates[1]);
        assertTrue(((int[]) Phone.get(again.iceMapScreen, "ices"))[0] == 6);
    }
}
