/*
 * Runs one play session. loadNextAssets fills the shared static images one group per call, start
 * builds the scene, player, layers and actor pools for a difficulty from 0 to 10, and
 * updateAndDraw then advances and paints everything once per frame. The difficulty picks the rows
 * of waveTable and pathTable that go to Barrier and Spinner, the number of starting enemies, the
 * spawn interval and which timed projectiles appear. The outcome is reported through the static
 * flags gameOver, missionComplete and timedOut.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {

    Scene scene;

    Player player;

    Collectibles road;

    Buoy baseLayer;

    /**
     * Extra score that getScore adds to the stage number; start resets it to 0.
     */
    public static byte bonus;

    /**
     * updateAndDraw only ever sets these outcome flags to true, so once raised they stay raised
     * until start or a new Level clears them.
     */
    public static boolean gameOver;

    public static boolean missionComplete;

    public static boolean timedOut;

    /**
     * Time in dt units since the last timed spawn, compared with spawnInterval in updateAndDraw.
     */
    int elapsed;

    int spawnInterval;

    int spawnStep;

    /**
     * One row per difficulty from 0 to 10, handed whole to Barrier.load; a difficulty outside that
     * range makes start throw an ArrayIndexOutOfBoundsException.
     */
    private static final byte[][] waveTable = {
        {6, 1, -1, 2, 2, 7, -1, 4, -1},
        {6, 2, -1, 2, 2, 8, 2, 4, -1},
        {6, 3, 2, -1, 2, 7, 3, 4, -1},
        {6, 4, -1, 2, 0, 8, 4, 4, -1},
        {6, 5, -1, 3, 2, 7, 5, 4, -1},
        {6, 6, -1, 2, 0, 8, 6, 4, -1},
        {6, 7, -1, 2, 2, 7, 7, 4, -1},
        {6, 8, -1, 0, 2, 8, 8, 4, -1},
        {6, 8, -1, 2, 4, 7, 8, 4, -1},
        {6, 0, 5, 2, 2, 8, 8, 3, -1},
        {6, 1, 8, 5, 4, 3, 4, 3, -1}
    };

    /**
     * Also one row per difficulty, handed to Spinner.load; every row holds an even count of
     * values, from 2 to 10.
     */
    private static final int[][] pathTable = {
        {-100, 64},
        {1000, 64},
        {300, 64, 1000, 64},
        {100, 64, 300, 64},
        {300, 64, 600, 64},
        {600, 64, 750, 64, 1000, 64},
        {800, 64, 1000, 64},
        {300, 64, 600, 64, 800, 64, 1000, 64},
        {100, 64, 400, 64, 700, 64, 900, 64},
        {100, 64, 400, 64, 600, 64, 800, 64, 1000, 64},
        {100, 64, 300, 64, 700, 64, 800, 64, 1000, 64}
    };

    int loadStep = 0;

    private int difficulty;

    public Level() {
        timedOut = false;
        missionComplete = false;
        gameOver = false;
    }

    /**
     * The sum is cast to byte, so it wraps to a negative value once it passes 127.
     */
    public byte getScore() {
        return (byte) (bonus + scene.getStage());
    }

    // Loads one group of images per call; returns the number of groups loaded so far
    public int loadNextAssets() {
        // Callers poll this until it returns 10. Later calls fall through the switch, load nothing
        // and keep returning 10. Every step must run before start(), because the Player
        // constructor reads frames[0] and Enemy.spawn reads both enemy images.
        switch (loadStep) {
            case 0:
                Spinner.spinnerImage = ChopperCanvas.loadImage("bl/b1.png");
                ++loadStep;
                break;
            case 1:
                Buoy.ballImage = ChopperCanvas.loadImage("base/base1.png");
                Buoy.shadowImage = ChopperCanvas.loadImage("base/base2.png");
                ++loadStep;
                break;
            case 2:
                Scene.backdrop = ChopperCanvas.loadImage("hud/hud.png");
                Scene.bottomTile = ChopperCanvas.loadImage("lvl1/bg.png");
                Scene.topTile = ChopperCanvas.loadImage("lvl1/sky.png");
                Scene.warningIcon = ChopperCanvas.loadImage("hud/hudred.png");
                Scene.warningFlash = ChopperCanvas.loadImage("hud/hudwarn.png");
                Scene.digits = ChopperCanvas.loadImage("hud/f53.png");
                // Five frames, hud/p0.png to hud/p4.png, counting from zero, while the Pickup,
                // Effects, Player and Collectibles files count from 1.
                Scene.spinFrames = new Image[5];

                for (int i = 0; i < Scene.spinFrames.length; i++) {
                    Scene.spinFrames[i] = ChopperCanvas.loadImage("hud/p" + String.valueOf(i) + ".png");
                }
                ++loadStep;
                break;
            case 3:
                Barrier.normalFrames = new Image[9];
                Barrier.brokenFrames = new Image[Barrier.normalFrames.length];

                for (int i = 0; i < Barrier.normalFrames.length; i++) {
                    // Each index loads a pair: the file ending in 1 goes into normalFrames and the
                    // one ending in 2 into brokenFrames, so both arrays stay the same length.
                    Barrier.normalFrames[i] = ChopperCanvas.loadImage("bu/bu" + String.valueOf(i) + "1.png");
                    Barrier.brokenFrames[i] = ChopperCanvas.loadImage("bu/bu" + String.valueOf(i) + "2.png");
                }
                ++loadStep;
                break;
            case 4:
                Pickup.frames = new Image[5];

                for (int i = 0; i < 5; i++) {
                    Pickup.frames[i] = ChopperCanvas.loadImage("bullet/b" + String.valueOf(i + 1) + ".png");
                }
                ++loadStep;
                break;
            case 5:
                // Only the two rows are allocated here, so the outer Effects.frames array must
                // already exist with at least two slots.
                Effects.frames[0] = new Image[4];

                for (int i = 0; i < 4; i++) {
                    Effects.frames[0][i] = ChopperCanvas.loadImage("bullet/eg" + String.valueOf(i + 1) + ".png");
                }
                Effects.frames[1] = new Image[4];

                for (int i = 0; i < 4; i++) {
                    Effects.frames[1][i] = ChopperCanvas.loadImage("bullet/ex" + String.valueOf(i + 1) + ".png");
                }
                ++loadStep;
                break;
            case 6:
                // Nineteen frames, indices 0 to 18, which is the whole range the Player state
                // machine selects from.
                Player.frames = new Image[19];

                for (int i = 0; i < Player.frames.length; i++) {
                    Player.frames[i] = ChopperCanvas.loadImage("ch/c" + String.valueOf(i + 1) + ".png");
                }
                ++loadStep;
                break;
            case 7:
                Rider.altImage = ChopperCanvas.loadImage("hs/man1.png");
                Rider.baseImage = ChopperCanvas.loadImage("hs/man2.png");
                ++loadStep;
                break;
            case 8:
                Collectibles.frames = new Image[4];

                for (int i = 0; i < Collectibles.frames.length; i++) {
                    Collectibles.frames[i] = ChopperCanvas.loadImage("rd/r" + String.valueOf(i + 1) + ".png");
                }
                ++loadStep;
                break;
            case 9:
                Enemy.tankImage = ChopperCanvas.loadImage("tn/t2.png");
                Enemy.jeepImage = ChopperCanvas.loadImage("jp/jp2.png");
                ++loadStep;
                break;
        }
        return loadStep;
    }

    public final void start(int difficulty) {
        this.difficulty = difficulty;
        bonus = 0;
        // Difficulty 10 is a special case, because the general formula would give it 8000. Levels
        // 1 to 9 get 18000 minus 1000 per level, so difficulty 5 spawns every 13000, and
        // difficulty 0 gets the slowest interval, 30000.
        if (difficulty == 10) {
            this.spawnInterval = 4000;
        } else if (difficulty != 0) {
            this.spawnInterval = 18000 - difficulty * 1000;
        } else {
            this.spawnInterval = 30000;
        }
        timedOut = false;
        missionComplete = false;
        gameOver = false;
        // The Player constructor sets Player.instance and health and reads Player.frames[0], so
        // loading must be finished before this line.
        this.scene = new Scene();
        this.player = new Player();
        this.baseLayer = new Buoy(1216);
        Barrier.load(waveTable[difficulty]);
        this.road = new Collectibles(1024 + difficulty * 2, 116);
        Spinner.load(pathTable[difficulty]);
        // The pool must be rebuilt before the spawn calls below, which take its free slots. At
        // difficulty 10 all five slots end up active.
        Enemy.initPool();
        Pickup.initPool();
        Effects.init();
        Rider.init();
        // Each deeper level adds one enemy: difficulty 0 or 1 spawns none, 2 spawns one jeep, 3
        // and 4 add a tank, 5 and 6 a second jeep, 7 to 9 a third jeep, and 10 a second tank.
        if (difficulty > 1) {
            Enemy.spawn(512, false);
            if (difficulty > 2) {
                Enemy.spawn(384, true);
                if (difficulty > 4) {
                    Enemy.spawn(128, false);
                    if (difficulty > 6) {
                        Enemy.spawn(256, false);
                        if (difficulty > 9) {
                            Enemy.spawn(640, true);
                        }
                    }
                }
            }
        }
        // Both spawn counters restart, so the first timed spawn comes one full interval after
        // start.
        this.elapsed = 0;
        this.spawnStep = 0;
    }

    /**
     * dt is the time since the last frame, summed into elapsed and the actors' timers. The
     * player updates first because the scene update reads it.
     */
    public final void updateAndDraw(Graphics graphics, int keys, long dt) {
        this.player.update(dt, keys);
        this.scene.update(dt, this.player);
        this.road.update(dt);
        Pickup.updateAll(dt);
        Effects.updateAll(dt);
        Rider.updateAll(dt);
        Enemy.updateAll(dt);
        Barrier.updateAll(dt);
        Spinner.updateAll(dt);
        // Enemy.updateAll above may already have cut Player.health through Player.collidesWith in
        // this frame, so a ram is seen here at once.
        if (Player.health <= 0) {
            gameOver = true;
        }
        if (Rider.toRescue <= 0) {
            missionComplete = true;
        }
        if (this.scene.isExpired()) {
            timedOut = true;
        }
        this.elapsed += (int) dt;
        // elapsed is set to zero rather than reduced, so any overshoot is dropped: with an
        // interval of 13000, 12990 plus a dt of 50 gives 13040, which spawns and then restarts at
        // 0.
        if (this.elapsed > this.spawnInterval) {
            this.elapsed = 0;
            // The post-increment yields 0, 1, 2, 3, then 4, which takes the default and resets to
            // 0. So every fifth interval spawns nothing.
            switch (this.spawnStep++) {
                // Each case fires only if the difficulty passes its threshold. Left-edge shots
                // start at x 5 with velocity 8000, and right-edge shots at x 1275 with velocity
                // -8000. At difficulty 2 only case 0 fires, at 3 cases 0 to 2 fire, and from 4 up
                // all four fire.
                case 0:
                    if (this.difficulty > 1) {
                        Pickup.spawn(5, 64, 8000, 0, 3);
                    }
                    break;
                case 1:
                    if (this.difficulty > 2) {
                        Pickup.spawn(1275, 42, -8000, 0, 3);
                    }
                    break;
                case 2:
                    if (this.difficulty > 2) {
                        Pickup.spawn(5, 69, 8000, 0, 4);
                    }
                    break;
                case 3:
                    if (this.difficulty > 3) {
                        Pickup.spawn(1275, 37, -8000, 0, 4);
                    }
                    break;
                default:
                    this.spawnStep = 0;
                    break;
            }
        }
        // Painting runs back to front: ground, base layer, road, barriers, spinners, projectiles,
        // enemies, player, effects, riders, and last scene.paint on top.
        this.scene.paintGround(graphics);
        this.baseLayer.draw(graphics);
        this.road.draw(graphics);
        Barrier.drawAll(graphics);
        Spinner.drawAll(graphics);
        Pickup.drawAll(graphics);
        Enemy.drawAll(graphics);
        this.player.draw(graphics);
        Effects.drawAll(graphics);
        Rider.drawAll(graphics);
        this.scene.paint(graphics);
    }
}
