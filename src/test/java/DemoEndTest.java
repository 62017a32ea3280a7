/*
 * Checks that the demo's play time runs out and brings up the demo end screen.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoEndTest {
    @Test
    public void demoEndsAfterTwoMinutesOfPlay() throws Exception {
        Phone.toMainMenu();
        Phone.toFrame(0, 0);
        long end = ((Long) Phone.get("MainGameCanvas", "startTime")).longValue();
        assertTrue("two minutes from the first frame", end > System.currentTimeMillis() + 100000L);
        // startTime holds the deadline, so setting it to now ends the demo at once.
        Phone.set("MainGameCanvas", "startTime", Long.valueOf(System.currentTimeMillis()));
        assertTrue("demo end screen", Phone.waitFor(28, 5));
    }
}
