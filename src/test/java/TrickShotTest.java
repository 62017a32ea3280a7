/*
 * Runs the trick-shot challenges: solving stage 1 pays its prize and moves on to stage 2, and
 * failing stage 2 sends play back to its brief to try again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrickShotTest {
    @Test
    public void solvedStagePaysAndAdvancesFailedStageIsRetried() throws Exception {
        Phone.toMainMenu();
        Phone.pick(0);
        Phone.pick(0);
        Phone.pick(3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.settle();
        Phone.pick(0);
        assertEquals("challenge brief", 23, Phone.state());
        assertEquals(0, Phone.num("ballRound"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 5));
        while (Phone.num("stateTurn") > 0) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.press(Phone.UP);
        // 1536 of the 4096 full turn is 135 degrees.
        assertEquals("up aims at the 1", 1536, Phone.num("cameraAngle"));
        Phone.shoot(40);
        // gameOver is 2 for a solved stage and 1 for a failed one; ballRound moves on only after a
        // solve.
        assertEquals("stage solved", 2, Phone.num("gameOver"));
        // 500 is CHALLENGE_PRIZES[0], the prize of the stage at ballRound 0.
        assertEquals("its prize", 500, Phone.num("prizeWon"));
        assertEquals("next stage", 1, Phone.num("ballRound"));
        Phone.press(Phone.FIRE);
        Phone.settle();
        assertEquals("brief of stage 2", 23, Phone.state());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(2, 5));
        Phone.shoot(40);
        assertEquals("the straight shot misses the 8: failed", 1, Phone.num("gameOver"));
        assertEquals(1, Phone.num("ballRound"));
        Phone.press(Phone.FIRE);
        Phone.settle();
        assertEquals("retry", 23, Phone.state());
    }
}
