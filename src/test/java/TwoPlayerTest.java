/*
 * Builds two one-player teams on the roster, sets a stake, plays a two-player frame won at the
 * break by the side that breaks, and checks that the stake moves between the saved bankrolls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayerTest {
    /** On the roster: fills the empty team on screen with one player through name entry and portrait. */
    static void newTeam() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.settle();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.settle();
        Phone.pick(0);
        assertEquals("back on the roster", 26, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void twoTeamsPlayAFrameAndTheStakeMovesBetweenSavedBankrolls() throws Exception {
        Phone.toMainMenu();
        Phone.pick(0);
        Phone.pick(2);
        Phone.pick(0);
        Phone.pick(0);
        Phone.pick(0);
        assertEquals("team roster", 26, Phone.state());
        newTeam();
        Phone.press(Phone.FIRE);
        newTeam();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.settle();
        assertEquals("stake", 20, Phone.state());
        // Side 0 breaks and wins with the 8 on the break, so its player is the winner.
        int winner = Phone.at("selectedPlayer", 0);
        int loser = Phone.at("selectedPlayer", 1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // teamFlags[0] holds the stake, 30 after the three UP presses.
        assertEquals(30, Phone.at("teamFlags", 0));
        Phone.pick(0);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 10));
        assertEquals("no CPU", 1, Phone.num("teamMode"));
        while (Phone.num("stateTurn") > 0) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.press(Phone.FIRE);
        Phone.place(8, 40, 0, -60, 0, 1024);
        Phone.shoot(66);
        assertTrue(Phone.waitFor(14, 10));
        Phone.pick(0);
        // 130 and 70 are 100 plus and minus the stake of 30, so both bankrolls stood at 100 before
        // the frame.
        assertEquals("winner's bankroll", 130, Phone.at("playerCash", winner));
        assertEquals("loser's bankroll", 70, Phone.at("playerCash", loser));
        // Zeroing the winner's cash in memory before the load shows that the 130 read back came
        // from the record store.
        Phone.setAt("playerCash", winner, 0);
        Phone.save("syncTeams", 0);
        assertEquals("read back from the record store", 130, Phone.at("playerCash", winner));
        assertEquals(70, Phone.at("playerCash", loser));
    }
}
