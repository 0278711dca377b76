/*
 * Runs one Level shared by all the tests and draws into a 128x128 off-screen Graphics, so no frame
 * reaches the phone's screen. Each test first calls round.start with a difficulty. Keys go in as
 * bit masks and time passes in 50 ms steps. Many tests place sprites or set statics directly to
 * reach a case, then read the pools and statics of Pickup, Effects, Barrier, Rider and Enemy.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that play rests on, driven frame by frame through Level on this thread while the
 * started game waits in its intro and menu, which share none of Level's state.
 */
public class RulesTest {

    static Level round = new Level();
    static Graphics g;

    @BeforeClass
    public static void load() throws Exception {
        Phone.start(); // the host that loads the images
        // Calls loadNextAssets until it returns 10 or more; this is also what fills
        // Effects.frames, so explosions can be spawned below.
        while (round.loadNextAssets() < 10) {
        }
        g = Image.createImage(128, 128).getGraphics();
    }

    /** Runs the round for ms in 50 ms frames; keys count as newly pressed in the first frame. */
    static void run(int ms, int keys) {
        // For example, run(8000, 0x200) makes 160 frames with the mask in the first frame only. A
        // key therefore acts as a single press, and its effect then plays out with no other input.
        for (int t = 0; t < ms; t += 50) {
            round.updateAndDraw(g, t == 0 ? keys : 0, 50);
        }
    }

    @Test
    public void upOrTwoClimbsToFortyFiveAndDownOrEightSinksWhileSixOnlyTurns() {
        round.start(0);
        Player p = round.player;
        // One climb press followed by 8 s leaves the chopper at y 45, the highest it goes.
        run(8000, 0x200);
        assertEquals(45, p.getPosY());
        run(50, 0x2000);
        assertEquals("six turns right", 7, p.state);
        assertEquals("and does not sink", 0, p.velocityY);
        run(50, 0x8000);
        // Each sink press adds 1000 to velocityY, in the 16.16-per-millisecond scale of Actor:
        // 1000 after one press and 2000 after two.
        assertEquals(1000, p.velocityY);
        run(50, 0x2);
        assertEquals(2000, p.velocityY);
        run(50, 0x804); // back to hovering, facing left
        run(8000, 0);
        // After 8 s without keys the chopper has settled at y 116 with onGround set, and landing
        // has cost no health.
        assertEquals("landed", 116, p.getPosY());
        assertTrue(p.onGround);
        assertEquals(100, Player.health);
    }

    @Test
    public void aShotFromTheTurnToTheLeftFliesUpAsSteeplyAsFromTheTurnToTheRight() {
        round.start(0);
        run(8000, 0x200); // up from the ground, where turns crash
        run(200, 0x80000); // 11, then 0
        run(200, 0x80000); // 10, then 2, facing right
        run(50, 0x804);
        assertEquals(8, round.player.state);
        run(50, 0x1080);
        // The turn right ends at state 8. A shot fired from there leaves at 3000 across and -3000
        // up, equal in size, so it climbs as steeply as one fired facing left.
        assertEquals(3000, Pickup.pool[0].velocityX);
        assertEquals(-3000, Pickup.pool[0].velocityY);
    }

    @Test
    public void aBunkerBreaksOnTheFourthHitAndReleasesAHostageThreeSecondsLaterUnlessItHoldsNone() {
        round.start(0);
        Barrier holds = Barrier.instances[5]; // kind 4
        Barrier empty = Barrier.instances[4]; // kind 7
        Sprite shot = new Sprite(0, 0, 2, 2);
        for (int hit = 1; hit <= 4; hit++) {
            assertFalse(holds.broken);
            shot.setPosition(holds.getPosX(), holds.getPosY());
            // A 2x2 shot placed on each bunker's centre counts as one hit. Only the result for the
            // bunker that holds a hostage is asserted.
            assertTrue(Barrier.checkCollision(shot));
            shot.setPosition(empty.getPosX(), empty.getPosY());
            Barrier.checkCollision(shot);
        }
        assertTrue(holds.broken && empty.broken);
        // Nobody is out 2950 ms after the break. 100 ms more, 3050 in all, releases the hostage at
        // the bunker's x.
        Barrier.updateAll(2950);
        assertFalse(Rider.instances[0].active);
        Barrier.updateAll(100);
        assertTrue(Rider.instances[0].active);
        assertEquals(holds.getPosX(), Rider.instances[0].getPosX());
        // A further 5000 ms still leaves the second Rider unused.
        Barrier.updateAll(5000);
        assertFalse("kind 7 holds no one", Rider.instances[1].active);
    }

    @Test
    public void aHostageWalksToTheLandedChopperBoardsAndIsUnloadedAtTheBase() {
        round.start(0);
        Player p = round.player;
        p.setPosition(600, 80);
        // The hostage released at x 630 does not board while the chopper hovers at y 80 above x
        // 600. It boards once the chopper is down at y 116.
        Rider.activate(630);
        run(3000, 0);
        assertEquals("no boarding while the chopper hovers", 0, Rider.aboard);
        p.setPosition(600, 116);
        run(3000, 0);
        assertEquals(1, Rider.aboard);
        p.setPosition(1216, 116);
        // At 95 health the unloading leaves health as it is, but it still adds 10 to bonus and
        // takes one from toRescue.
        Player.health = 95;
        run(3000, 0);
        assertEquals(0, Rider.aboard);
        assertEquals(2, Rider.toRescue);
        assertEquals(10, Level.bonus);
        assertEquals("health gains only at 90 or below", 95, Player.health);
        assertFalse(Level.missionComplete);
        // With one hostage left, one released at 1200 beside the landed chopper at 1216 is brought
        // home within 6 s, which completes the mission.
        Rider.toRescue = 1;
        Rider.activate(1200);
        run(6000, 0);
        assertTrue(Level.missionComplete);
    }

    @Test
    public void shotsStopOnTheFirstThingTheyMeetAndEachExplosionRunsFourFrames() {
        round.start(0);
        // A player shot moving left is freed on meeting the road object near x 1024, and an
        // explosion with the air frames takes Effects slot 0.
        Pickup.spawn(1040, 104, -3000, 0, 0); // into the road object at 1024
        run(100, 0);
        assertFalse(Pickup.pool[0].active);
        Effects blast = Effects.pool[0];
        assertTrue(blast.active);
        assertSame(Effects.frames[1][0], blast.image);

        // The Effects timer must pass 100, so with 50 ms frames the steps come at 150, 250, 350
        // and 450 ms of updates, and the fourth step frees the slot.
        run(450, 0);
        assertFalse("four frames of 100 ms, then freed", blast.active);

        // Slot 0 is free again and is reused. A shot falling straight down at x 300 reaches the
        // ground and gives the ground strip's first frame.
        Pickup.spawn(300, 60, 0, 3000, 0); // down, between bunkers, to the ground
        run(1100, 0);
        assertTrue(blast.active);
        assertSame("a ground explosion", Effects.frames[0][0], blast.image);

        Player p = round.player;
        p.setPosition(500, 60);
        // A shell spawned with 1 as the last argument flies past bunker 2 without breaking it and
        // takes health from 100 to 80.
        Pickup.spawn(460, 60, 3000, 0, 1); // an enemy shell past a bunker into the chopper
        run(1500, 0);
        assertEquals(80, Player.health);
        assertFalse(Barrier.instances[2].broken);
    }

    @Test
    public void balloonsBobBetweenFortyFiveAndNinetyEightAndCostTwentyHealthOnContact() throws Exception {
        round.start(1);
        Spinner.load(new int[] {100, 64});
        round.player.setPosition(1216, 116);
        // The balloon array is read by reflection through Phone.field.
        Sprite balloon = ((Spinner[]) Phone.field(Spinner.class, "instances"))[0];
        // low starts at 128 and high at 0, beyond any y the balloon can take, so the first frame
        // sets both.
        int low = 128, high = 0;
        for (int t = 0; t < 60000; t += 50) {
            run(50, 0);
            low = Math.min(low, balloon.getPosY());
            high = Math.max(high, balloon.getPosY());
        }
        assertEquals(45, low);
        assertEquals(98, high);
        // Putting the chopper on the balloon costs 20 health within one frame.
        round.player.setPosition(100, balloon.getPosY());
        run(50, 0);
        assertEquals(80, Player.health);
    }

    @Test
    public void airAttacksComeEachSpawnIntervalTheFirstAJetFromTheLeftFromDifficultyTwo() {
        int[] difficulty = {0, 5, 10};
        int[] interval = {30000, 13000, 4000};
        for (int i = 0; i < difficulty.length; i++) {
            round.start(difficulty[i]);
            // round.start sets spawnInterval from the difficulty: 30000 ms at 0, 13000 at 5 and
            // 4000 at 10.
            assertEquals("difficulty " + difficulty[i], interval[i], round.spawnInterval);
        }
        round.start(1);
        // At difficulty 1 nothing has been spawned after 17.1 s. At difficulty 2, after 16.1 s, an
        // active kind 3 Pickup flies right at 8000 along y 64.
        run(17100, 0);
        assertFalse(Pickup.pool[0].active);
        round.start(2);
        run(16100, 0);
        Pickup jet = null;
        for (int i = 0; i < Pickup.pool.length; i++) {
            if (Pickup.pool[i].active && Pickup.pool[i].kind == 3) {
                jet = Pickup.pool[i];
            }
        }
        assertEquals(8000, jet.velocityX);
        assertEquals(64, jet.getPosY());
    }

    @Test
    public void enemiesShootEveryOneAndAHalfSecondsAndRammingOneCostsTwentyHealth() {
        round.start(2);
        Enemy jeep = Enemy.pool[0];
        // Enemy 0 has not fired by 1500 ms; the next 50 ms frame puts a kind 2 shell in slot 0.
        run(1500, 0);
        assertFalse(Pickup.pool[0].active);
        run(50, 0);
        assertEquals(2, Pickup.pool[0].kind);
        // Landing at the jeep's x removes the jeep, costs 20 health and starts an explosion.
        round.player.setPosition(jeep.getPosX(), 116);
        run(50, 0);
        assertFalse(jeep.active);
        assertEquals(80, Player.health);
        assertTrue(Effects.pool[0].active);
    }

    @Test
    public void theRoadObjectStepsThroughItsFourFrames() {
        round.start(0);
        // Collectibles steps when animTick passes 200. With 50 ms frames that happens at 250 ms
        // and then every 200 ms, each step leaving 50 over. With four frames, the fourth step
        // wraps back to frames[0].
        run(250, 0);
        for (int i = 1; i <= 4; i++) {
            assertSame(Collectibles.frames[i % 4], round.road.image);
            run(200, 0);
        }
    }

    @Test
    public void aSpriteFacingTheOtherWayIsDrawnMirrored() {
        // A half width of 1 with scrollX 0 puts the 3x1 image's left pixel at x 9, one left of the
        // centre at 10.
        Sprite s = new Sprite(10, 10, 1, 0);
        s.image = Image.createRGBImage(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, 3, 1, false);
        Scene.scrollX = 0;
        Image screen = Image.createImage(128, 128);
        s.draw(screen.getGraphics());
        // Unmirrored, red is leftmost at x 9. Drawn mirrored over the same image, blue lands at x
        // 9 and red at x 11.
        assertEquals(0xFF0000, Phone.pixel(Phone.rgb(screen), 9, 10));
        s.mirrored = true;
        s.draw(screen.getGraphics());
        assertEquals(0x0000FF, Phone.pixel(Phone.rgb(screen), 9, 10));
        assertEquals(0xFF0000, Phone.pixel(Phone.rgb(screen), 11, 10));
    }

    @Test
    public void theHudWarnsWhenHealthFallsBelowFifty() {
        round.start(0);
        Image screen = Image.createImage(128, 128);
        round.updateAndDraw(screen.getGraphics(), 0, 50);
        // HUD pixel (3, 3) is grey 0x282828 at full health and turns red 0xDC0000 once health is
        // 40.
        assertEquals(0x282828, Phone.pixel(Phone.rgb(screen), 3, 3));
        Player.health = 40;
        round.updateAndDraw(screen.getGraphics(), 0, 50);
        assertEquals(0xDC0000, Phone.pixel(Phone.rgb(screen), 3, 3));
    }
}
