/*
 * Plays a quick 8-ball match against the CPU from the main menu to the result screen and back,
 * winning at the break.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickMatchTest {
    @Test
    public void quickMatchFromTheMenuToAShotThatDecidesTheFrame() throws Exception {
        Phone.toMainMenu();
        Phone.toFrame(0, 0);
        assertEquals("US 8-ball", 0, Phone.num("gameMode"));
        assertEquals("the player breaks", 0, Phone.num("currentTeam"));
        assertEquals("with the cue ball in hand", 1, Phone.num("ballInHand"));
        Phone.press(Phone.FIRE);
        assertEquals("5 places the cue ball", 0, Phone.num("ballInHand"));
        // Cue ball at (-60,0) and the 8 at (40,0), both on y = 0, with the aim at 1024, a quarter
        // of the 4096 full turn.
        Phone.place(8, 40, 0, -60, 0, 1024);
        Phone.shoot(66);
        assertTrue("the 8 went down", Phone.at("ballOutArr", 8) > 0);
        assertEquals("the 8 on the break wins the frame", 0, Phone.num("winnerTeam"));
        assertTrue("result screen", Phone.waitFor(14, 10));
        Phone.pick(0);
        assertEquals("play again?", 15, Phone.state());
        Phone.pick(0);
        assertEquals("no: back to the main menu", 1, Phone.state());
    }
}
