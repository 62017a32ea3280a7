/*
 * Each test builds a two-player frame with frame, describes a finished shot with shot, and reads
 * the side to play, ball in hand, fouls and winner that runTurnLogic leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The turn rules SaveManager.runTurnLogic applies when the balls stop, and the CPU's choice of shot. */
public class RulesTest {
    @Before
    public void mainMenu() throws Exception {
        Phone.toMainMenu();
    }

    /** A new frame of the given game between two players on the phone, past the break. */
    static void frame(int gameMode) throws Exception {
        // teamMode 1 is the two-player setting with no CPU, so no AI turn gets in the way of the
        // rules being checked.
        Phone.set("gameMode", gameMode);
        Phone.set("teamMode", 1);
        Phone.canvas("startMatch", new Object[] {Boolean.TRUE});
        // Clearing breakShot and ballInHand after startMatch makes the next shot an ordinary one,
        // not the break.
        Phone.set("breakShot", 0);
        Phone.set("ballInHand", 0);
    }

    /** The shot just played: the ball the cue ball hit first, whether a ball touched a cushion, the balls potted. */
    static void shot(int firstHit, int cushions, int[] potted) throws Exception {
        Phone.set("firstHitBall", firstHit);
        Phone.set("cushionHits", cushions);
        // Each potted ball is marked 1 in both ballOutArr and pottedFlags; only the first sets
        // firstPottedBall, and an empty array leaves it untouched.
        for (int i = 0; i < potted.length; i++) {
            Phone.setAt("ballOutArr", potted[i], 1);
            Phone.setAt("pottedFlags", potted[i], 1);
            if (i == 0) {
                Phone.set("firstPottedBall", potted[i]);
            }
        }
        Phone.runTurnLogic();
    }

    @Test
    public void legalPotKeepsTheTurnAndGivesTheGroup() throws Exception {
        frame(0);
        shot(3, 1, new int[] {3});
        assertEquals(0, Phone.num("currentTeam"));
        assertEquals("solids", 1, Phone.num("matchType"));
        assertEquals(0, Phone.num("gameOver"));
    }

    @Test
    public void missPassesTheTurnAndFoulsGiveBallInHand() throws Exception {
        frame(0);
        shot(3, 1, new int[0]);
        assertEquals("a miss passes the turn", 1, Phone.num("currentTeam"));
        assertEquals(0, Phone.num("ballInHand"));
        // Ball 0 is the cue ball; potting it gives the turn back to side 0 with ball in hand and
        // returns the cue ball to the table.
        shot(5, 1, new int[] {0});
        assertEquals("cue ball potted", 0, Phone.num("currentTeam"));
        assertEquals("the other side has the ball in hand", 1, Phone.num("ballInHand"));
        assertEquals("back on the table", 0, Phone.at("ballOutArr", 0));
        // The first wrapped line of the foul message must begin with text 35 of the game, trimmed.
        String message = ((java.util.Vector) Phone.get("MainGameCanvas", "wrappedLines")).firstElement().toString();
        assertTrue(message, message.startsWith(Phone.text(35).trim()));
    }

    @Test
    public void eightBallDecidesTheFrame() throws Exception {
        frame(0);
        Phone.set("matchType", 1);
        shot(8, 1, new int[] {8});
        assertEquals("8 potted before the group: the other side wins", 1, Phone.num("winnerTeam"));
        assertEquals(1, Phone.num("gameOver"));
        frame(0);
        Phone.set("matchType", 1);
        // Balls 1 to 7 get 2, as the tests use for balls gone earlier, while shot marks this
        // shot's balls with 1.
        for (int ball = 1; ball < 8; ball++) {
            Phone.setAt("ballOutArr", ball, 2);
        }
        shot(8, 1, new int[] {8});
        assertEquals("8 potted after the group: the frame is won", 0, Phone.num("winnerTeam"));
    }

    @Test
    public void nineBallLowestFirstNineWinsThreeFoulsLose() throws Exception {
        frame(2);
        assertEquals(1, Phone.num("activeBall"));
        shot(3, 1, new int[] {3});
        assertEquals("not the lowest ball first: foul", 1, Phone.num("currentTeam"));
        assertEquals(1, Phone.at("foulCount", 0));
        assertEquals(1, Phone.num("ballInHand"));
        // Side 1, now with ball in hand, hits the lowest ball 1 first and pots the 9; the 3 stays
        // marked from the shot before.
        shot(1, 1, new int[] {9});
        assertEquals("the 9 after the lowest ball wins", 1, Phone.num("winnerTeam"));
        frame(2);
        Phone.setAt("foulCount", 0, 2);
        // firstHit 0 and no cushion describe a shot that touched nothing, the foul that lifts side
        // 0's count from 2 to 3.
        shot(0, 0, new int[0]);
        assertEquals("third foul in a row loses", 1, Phone.num("winnerTeam"));
    }

    @Test
    public void ukFoulGivesTheOtherSideTwoVisits() throws Exception {
        frame(1);
        shot(3, 1, new int[] {0});
        assertEquals(1, Phone.num("currentTeam"));
        shot(5, 1, new int[0]);
        assertEquals("second visit", 1, Phone.num("currentTeam"));
        shot(5, 1, new int[0]);
        assertEquals(0, Phone.num("currentTeam"));
    }

    @Test
    public void cpuPotsTheBallItChooses() throws Exception {
        Phone.toFrame(0, 0);
        Phone.press(Phone.FIRE);
        for (int ball = 1; ball < 16; ball++) {
            Phone.setAt("ballOutArr", ball, 2);
        }
        Phone.setAt("ballOutArr", 3, 0);
        // Puts the 3 at (90,200), short of the (+x,+y) pocket centred at (118,244) in POCKETS,
        // with the cue ball behind it at (40,140).
        Phone.place(3, 90, 200, 40, 140, 0);
        Phone.set("difficulty", 3);
        Phone.set("breakShot", 0);
        Phone.set("currentTeam", 1);
        // With currentTeam 1 and aiThinkStep 1 the CPU shoots; the loops wait up to 100 frames for
        // shotCounter to start and 2000 for it to fall back to 0.
        Phone.set("aiThinkStep", 1);
        for (int i = 0; i < 100 && Phone.num("shotCounter") == 0; i++) {
            Phone.frame();
        }
        assertEquals("the CPU aimed at the 3", 3, Phone.num("aiTargetBall"));
        for (int i = 0; i < 2000 && Phone.num("shotCounter") != 0; i++) {
            Phone.frame();
        }
        assertTrue("and potted it", Phone.at("ballOutArr", 3) > 0);
    }
}
