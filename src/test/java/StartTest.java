import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesMainMenu() throws Exception {
        Phone.start();
        assertTrue("sound question", Phone.waitFor(27, 20));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("main menu", Phone.waitFor(1, 5));
        assertEquals(0, Phone.num("MainGameCanvas", "soundOn"));
    }
}
