/*
 * Follows start-up from the publisher logo through loading, splash and the sound question to the
 * main menu, then checks the menu's contents, key movement and the width the font reports.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsLogoLoadingSplashSoundQuestionThenMainMenu() throws Exception {
        Phone.start();
        assertEquals("publisher logo first", 37, Phone.state());
        assertTrue("loading bar", Phone.waitFor(0, 5));
        assertTrue("splash", Phone.waitFor(31, 10));
        assertTrue("sound question", Phone.waitFor(27, 10));
        Phone.pick(1);
        assertTrue("main menu", Phone.waitFor(1, 5));
        assertEquals("sound answered no", 0, Phone.num("soundOn"));
        // stringFlags entry 79 holds the main menu's row count, and string 79 is its first row.
        assertEquals("the demo's main menu lists seven items", 7, ((int[]) Phone.get("MainGameCanvas", "stringFlags"))[79]);
        assertEquals("PLAY", Phone.text(79));
        Phone.press(Phone.DOWN);
        assertEquals("down moves the selection", 1, Phone.num("scoreB"));
        Object font = Phone.get("MainGameCanvas", "font");
        // Draws POOL into a 240 by 40 image; the width drawString returns must equal measure for
        // the same text.
        Object[] args = {javax.microedition.lcdui.Image.createImage(240, 40).getGraphics(), "POOL", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Boolean.FALSE};
        assertEquals("drawString returns the width drawn", Phone.call(font, "measure", new Object[] {"POOL"}), Phone.call(font, "drawString", args));
    }
}
