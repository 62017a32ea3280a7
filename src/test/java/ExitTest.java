/*
 * Follows Exit from the main menu through its confirm, the demo end screen and the closing logo
 * until the program stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitFromTheMainMenuShowsTheDemoEndThenCloses() throws Exception {
        Phone.toMainMenu();
        Phone.pick(6);
        assertEquals("exit?", 40, Phone.state());
        Phone.press(Phone.FIRE);
        assertTrue("demo end screen", Phone.waitFor(28, 5));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("logo on exit", 38, Phone.state());
        // Allows up to 100 polls of 50 ms, five seconds, for running to turn false.
        for (int i = 0; i < 100 && Boolean.TRUE.equals(Phone.get("Pool", "running")); i++) {
            Thread.sleep(50);
        }
        assertEquals("the program ends", Boolean.FALSE, Phone.get("Pool", "running"));
    }
}
