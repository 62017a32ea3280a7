/*
 * Drives the main menu and the pause menu: resume, interruptions through hideNotify and
 * showNotify, forfeit, the sound option, help, about and high scores, checking each screen by its
 * screenState number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenusTest {
    /**
     * Each test starts on the main menu with its first row selected, so the rows passed to pick
     * count from the top.
     */
    @Before
    public void mainMenu() throws Exception {
        Phone.toMainMenu();
    }

    @Test
    public void pauseResumeInterruptAndForfeit() throws Exception {
        Phone.toFrame(0, 0);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("pause menu", 4, Phone.state());
        Phone.pick(0);
        assertEquals("resumed", 2, Phone.state());
        // Called by reflection as the phone would on an interruption; during play it opens the
        // pause menu.
        Phone.canvas("hideNotify", new Object[0]);
        assertEquals("an interruption pauses the game", 4, Phone.state());
        Phone.canvas("showNotify", new Object[0]);
        Phone.pick(3);
        assertEquals("quit?", 34, Phone.state());
        // The second row confirms quitting, which hands the frame to the other side.
        Phone.pick(1);
        assertTrue(Phone.waitFor(14, 5));
        assertEquals("forfeit: the opponent wins", 1, Phone.num("winnerTeam"));
    }

    @Test
    public void interruptionInAMenuAsksForFive() throws Exception {
        Phone.canvas("hideNotify", new Object[0]);
        Phone.canvas("showNotify", new Object[0]);
        // Outside play the screen stays put, and an overlay waits for 5, the FIRE key.
        assertEquals("press 5 overlay", 1, Phone.num("resumeRequested"));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.num("resumeRequested"));
        assertEquals(1, Phone.state());
    }

    @Test
    public void soundOptionIsSwitchedAndSaved() throws Exception {
        Phone.pick(1);
        assertEquals("options", 33, Phone.state());
        int before = Phone.num("soundOn");
        Phone.pick(0);
        assertEquals("switched", 1 - before, Phone.num("soundOn"));
        // The old value goes back in memory only, so the read below returns the switched value
        // just when the option change was written to the store.
        Phone.set("soundOn", before);
        Phone.save("syncHighScores", 0);
        assertEquals("read back from the record store", 1 - before, Phone.num("soundOn"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertEquals(1, Phone.state());
    }

    @Test
    public void helpPagesAndAbout() throws Exception {
        Phone.pick(2);
        assertEquals("help topics", 5, Phone.state());
        Phone.pick(0);
        assertEquals("first help page", 80, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.pick(1);
        assertEquals("keys picture", 6, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertEquals(1, Phone.state());
        Phone.pick(2);
        assertEquals("about", 39, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertEquals(1, Phone.state());
    }

    @Test
    public void highScoresListedAndKeptInTheRecordStore() throws Exception {
        // A score of 999999 is taken as the new best and lands in slot 0.
        Phone.call(Phone.get("MainGameCanvas", "settingsStore"), "addHighScore", new Object[] {Phone.canvas, "ACE", Integer.valueOf(999999)});
        String[] names = (String[]) Phone.get("SaveManager", "playerNames");
        assertEquals("a new best score goes first", "ACE", names[0]);
        Phone.set("levelSeed2", 0x123456);
        Phone.save("syncHighScores", 1);
        // Blanking the name and the seed in memory leaves the following load as the only way for
        // them to come back.
        names[0] = "";
        Phone.set("levelSeed2", 0);
        Phone.save("syncHighScores", 0);
        assertEquals("read back from the record store", "ACE", ((String[]) Phone.get("SaveManager", "playerNames"))[0]);
        assertEquals("the level seed read back", 0x123456, Phone.num("levelSeed2"));
        Phone.pick(3);
        assertEquals("high score table", 3, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertEquals(1, Phone.state());
    }
}
