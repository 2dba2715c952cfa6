import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A first start, from the loading screen to the main menu. */
public class IntroTest {
    @Test
    public void firstStartGoesFromLoadingThroughLanguageMusicAndIntroToTheMenu() {
        GameCanvas canvas = Phone.start();
        // introScreen is null until it is built, so the check guards it before reading state.
        Phone.await("the loading screen", () -> canvas.introScreen != null && canvas.introScreen.state == 1);
        Phone.await("the language list", () -> canvas.introScreen.state == 3);
        // RandomUtil's progress has reached 156 by the time the language list shows.
        assertEquals(156, Phone.number(RandomUtil.class, "progress"));
        // 2 from the first language wraps to the last; 8 and DOWN move on
        Phone.press(canvas, '2');
        assertEquals(GameStrings.languageCount - 1, canvas.getLanguage());
        Phone.press(canvas, '8');
        Phone.press(canvas, '8');
        assertEquals(1, canvas.getLanguage());
        Phone.press(canvas, '5');
        Phone.await("the music prompt", () -> canvas.introScreen.state == 0);
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertTrue(canvas.isMusicEnabled());
        Phone.await("the intro", () -> canvas.introScreen.state == 4);
        // 5 skips the intro's loop; the rest of it and the logo drop follow
        Phone.press(canvas, '5');
        Phone.await("the logo drop", () -> canvas.introScreen == null || canvas.introScreen.state == 5);
        Phone.await("the main menu", () -> Phone.screen(canvas) == 2 && Phone.menuState(canvas) == 0);
        // The state save holds music, then language: {1, 1} means music on (left soft) and
        // language 1.
        byte[] saved = SaveManager.loadState();
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);
    }
}
