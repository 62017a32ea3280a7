/*
 * Wins a career match against the CPU by potting the 8 at the break, checks the prize and the next
 * opponent, then clears career progress in memory and restores it from the record store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CareerTest {
    @Test
    public void wonCareerMatchPaysTheNextOpponentAndIsResumedAfterReload() throws Exception {
        Phone.toMainMenu();
        Phone.toFrame(1, 0);
        Phone.press(Phone.FIRE);
        Phone.place(8, 40, 0, -60, 0, 1024);
        Phone.shoot(66);
        Phone.waitFor(14, 10);
        Phone.pick(0);
        assertEquals("the first opponent's prize is paid", 600, Phone.at("teamCash", 0));
        assertEquals("preview of the next match", 19, Phone.state());
        assertEquals("second opponent", 1, Phone.num("sideD"));
        // Mode 1 writes the store; the next two lines blank the progress in memory, so mode 0 can
        // only bring it back from what was written.
        Phone.save("syncHighScores", 1);
        Phone.setAt("sideE", 0, 0);
        Phone.set("sideD", 0);
        Phone.save("syncHighScores", 0);
        assertEquals("progress read back from the record store", 1, Phone.at("sideE", 0));
        Phone.toMainMenu();
        Phone.pick(0);
        Phone.pick(0);
        assertEquals("career resumes at the saved opponent", 19, Phone.state());
        assertEquals(1, Phone.num("sideD"));
    }
}
