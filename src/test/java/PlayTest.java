/*
 * Plays whole rounds on the running MIDlet with key presses and wall-clock waits. It reads, and
 * sometimes sets, the game's static fields to reach a case quickly. The game starts once for the
 * class, and play leads from the menu through a briefing into a round. The statics live on from
 * one test to the next, so each test sets the position, health or scores it relies on.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    static final int CHOPPER = 0x009600; // ch/c*.png's colour

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    /** From the menu through the item's briefing into play; returns the round. */
    static Level play(int item) throws Exception {
        // Right soft leads back to the menu from the screens the earlier tests leave, so each
        // round is entered the same way.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("screen", 1, 1000);
        ScreensTest.choose(item, Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        // Play counts as begun once ChopperCanvas's cursor reads 60; up to 3 s are allowed for
        // loading.
        Phone.waitFor("cursor", 60, 3000);
        return Phone.canvas.missionGame;
    }

    @Test
    public void theChopperStartsLandedAtTheBaseAndFliesShootsAndRotatesByKeys() throws Exception {
        Player p = play(0).player;
        // The round starts with the chopper landed at the base, at x 1216 and ground level y 116,
        // the spot the later tests use as home.
        assertEquals(1216, p.getPosX());
        assertEquals(116, p.getPosY());
        int[] screen = Phone.screen();
        assertEquals(CHOPPER, Phone.pixel(screen, 64, 116));
        assertTrue("aboard:left to rescue", Phone.text.startsWith("0\n:\n3\n"));

        Phone.press(Phone.UP);
        // Twenty frames are one second of sleep (50 ms each), which is enough to rise above y 108
        // from 116.
        Phone.frames(20);
        assertTrue("climbs", p.getPosY() < 108);
        Phone.press(Phone.FIRE);
        assertTrue("shoots", Pickup.pool[0].active);
        Phone.press('#');
        // '#' starts a turn that shows state 11 after the press's three frames and is back at
        // state 0 four frames later.
        assertEquals("rotates", 11, p.state);
        Phone.frames(4);
        assertEquals("facing the screen", 0, p.state);
        Phone.press(Phone.LEFT);
        int x = p.getPosX();
        Phone.frames(10);
        assertTrue("flies left", p.getPosX() < x);
    }

    @Test
    public void shotsBreakABunkerWhoseHostageBoardsTheLandedChopperAndIsUnloadedAtTheBase() throws Exception {
        Level round = play(0);
        Player p = round.player;
        Barrier bunker = Barrier.instances[5]; // kind 4 at x 960
        p.setPosition(990, 100); // hovering right of the bunker at x 960, facing left
        // Four hits break a bunker. The 12 frames (600 ms) after each press give the shot time to
        // cross the 30 px to the bunker before the next.
        for (int shot = 0; shot < 4; shot++) {
            Phone.press(Phone.FIRE);
            Phone.frames(12);
        }
        assertTrue(bunker.broken);
        // Landed beside the broken bunker: the hostage comes out 3 s after the break, so 60 frames
        // cover the release and 50 more the walk and boarding.
        p.setPosition(975, 116);
        Phone.frames(60);
        Rider hostage = Rider.instances[0];
        assertTrue("released", hostage.active);
        Phone.frames(50);
        assertEquals("aboard", 1, Rider.aboard);
        Phone.screen();
        assertTrue(Phone.text.startsWith("1\n:\n3\n"));

        // Health is lowered to 60 so that unloading visibly raises it to 70, while bonus becomes
        // 10 and toRescue drops from 3 to 2.
        Player.health = 60;
        p.setPosition(1216, 116);
        Phone.frames(50);
        assertEquals("home", 2, Rider.toRescue);
        assertEquals(0, Rider.aboard);
        assertEquals(10, Level.bonus);
        assertEquals(70, Player.health);
    }

    @Test
    public void threeHostagesHomeCompleteTheMissionAndUnlockTheNext() throws Exception {
        play(0);
        // With toRescue at 0 the canvas reaches screen 7, MISSION COMPLETED, within 4 s and
        // unlocks one more mission.
        Rider.toRescue = 0;
        Phone.waitFor("screen", 7, 4000);
        Phone.screen();
        assertEquals("MISSION\nCOMPLETED\nnext\nmenu\n", Phone.text);
        assertEquals(1, ChopperCanvas.unlockedLevels);
        // Left soft, shown as 'next', opens mission 2's briefing directly. A briefing opened later
        // from the menu starts again at mission 1.
        Phone.press(Phone.LEFT_SOFT);
        Phone.screen();
        assertTrue(Phone.text.startsWith("MISSION 2\n<<\n"));
        Phone.press(Phone.RIGHT_SOFT);
        ScreensTest.choose(0, Phone.FIRE);
        Phone.screen();
        assertTrue(Phone.text.startsWith("MISSION 1\n>>\n"));
    }

    @Test
    public void flyingOffWhileLandedCrashesIntoGameOver() throws Exception {
        play(0);
        // Left while landed crashes the chopper: health is already 0 after the press's three
        // frames.
        Phone.press(Phone.LEFT);
        assertEquals(0, Player.health);
        Phone.waitFor("screen", 6, 4000);
        Phone.screen();
        assertEquals("GAME OVER\nmenu\n", Phone.text);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.state("screen"));
        assertEquals("PLAY GAME highlighted", 0, Phone.state("cursor"));
    }

    @Test
    public void pastFourMinutesTheRoundTimesOut() throws Exception {
        Level round = play(0);
        // 239900 ms is 100 ms short of four minutes (240000). Two frames later the round is still
        // on screen 5, and TIME OUT (screen 8) follows within a second.
        round.scene.elapsedMs = 239900;
        Phone.frames(2);
        assertEquals("not at 4:00", 5, Phone.state("screen"));
        Phone.waitFor("screen", 8, 1000);
        Phone.screen();
        assertEquals("TIME OUT\nback\n", Phone.text);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.state("cursor"));
    }

    @Test
    public void survivorIsTheHardestRoundAndItsScoreEntersTheHighScoreTable() throws Exception {
        // Only the first five bytes are compared below, the five places the HIGHSCORE screen
        // lists.
        ChopperCanvas.highScores = new byte[] {5, 2, 1, 0, 0, 0};
        Phone.press(Phone.RIGHT_SOFT);
        ScreensTest.choose(1, Phone.FIRE);
        Phone.screen();
        assertTrue(Phone.text.startsWith("SURVIVOR MODE\nHow long will you\n"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("cursor", 60, 3000);
        Level round = Phone.canvas.missionGame;
        // Survivor starts with a 4000 ms spawn interval, the same as difficulty 10 in RulesTest.
        assertEquals(4000, round.spawnInterval);
        Level.bonus = 2; // the score: bonus plus stage 0
        Phone.press(Phone.LEFT); // crash
        Phone.waitFor("screen", 6, 4000);
        // A score of 2 ties the second place and goes in below it: {5, 2, 1, 0, 0} becomes {5, 2,
        // 2, 1, 0}, and the old last entry drops out.
        assertArrayEquals(new byte[] {5, 2, 2, 1, 0}, Arrays.copyOf(ChopperCanvas.highScores, 5));
    }
}
