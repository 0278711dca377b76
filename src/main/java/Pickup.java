/*
 * A fixed pool of 20 projectiles is reused for every shot, and spawn is the only way to bring one
 * to life. Each active pickup moves through Actor, then is checked against world bounds, the
 * ground line and finally targets. Kind 0 is the player's shot and strikes scenery and enemies;
 * every other kind can only strike the player. initPool must run after frames is loaded and before
 * any update, draw or spawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Pickup extends Actor {

    static Pickup[] pool;
    public static Image[] frames;

    int kind;
    boolean active;

    public Pickup() {
        // The constructor reads frames[0], so frames must already be set.
        super(0, 0, 5, 5, 0, 0);
        image = frames[0];
        active = false;
    }

    public static void initPool() {
        pool = new Pickup[20];
        for(int i = 0; i < 20; i++) {
            pool[i] = new Pickup();
        }
    }

    public void update(long dt) {
        super.update(dt);
        // kill if off-screen vertically or horizontally
        if((getPosY() < 0) || (getPosX() < 0) || (getPosX() > 1280)) {
            active = false;
            return;
        }
        // reached the ground
        if(getPosY() >= 108) {
            // The pickup is clamped to y = 108 first, so the ground effect appears on the ground
            // line.
            setPosition(getPosX(), 108);
            Effects.spawn(getPosX(), getPosY(), true);
            active = false;
            return;
        }
        // kind 0 hits barriers, collectibles, enemies and spinners
        if(kind == 0) {
            // The else-if chain means a shot strikes at most one target per update, with barriers
            // checked first.
            if(Barrier.checkCollision(this)) {
                active = false;
                Effects.spawn(getPosX(), getPosY(), false);
            } else if(Collectibles.instance.onHit(this)) {
                active = false;
                Effects.spawn(getPosX(), getPosY(), false);
            } else if(Enemy.hitAny(this)) {
                active = false;
                Effects.spawn(getPosX(), getPosY(), false);
            } else if(Spinner.checkCollision(this)) {
                active = false;
                Effects.spawn(getPosX(), getPosY(), false);
            }
        // other kinds only hit the player
        } else if(Player.instance.onHit(this)) {
            active = false;
            Effects.spawn(getPosX(), getPosY(), false);
        }
    }

    public static void updateAll(long dt) {
        for(int i = 0; i < 20; i++) {
            if(pool[i].active) { pool[i].update(dt); }
        }
    }

    public static void drawAll(Graphics g) {
        for(int i = 0; i < 20; i++) {
            if(pool[i].active) { pool[i].draw(g); }
        }
    }

    // claim a free pool slot and launch from (x,y)
    public static void spawn(int x, int y, int velocityX, int velocityY, int kind) {
        // Spawn takes the lowest free slot; if all 20 are active the request is dropped.
        for(int i = 0; i < 20; i++) {
            if(!pool[i].active) {
                pool[i].setPosition(x, y);
                pool[i].velocityX = velocityX;
                pool[i].velocityY = velocityY;
                pool[i].kind = kind;
                // kind also indexes frames, so it must be below frames.length.
                pool[i].image = frames[kind];
                pool[i].active = true;
                pool[i].mirrored = false;
                if((kind == 3) && (velocityX < 0)) {
                    pool[i].mirrored = true;  // kind 3 mirrored when moving left
                } else if((kind == 4) && (velocityX > 0)) {
                    pool[i].mirrored = true;  // kind 4 mirrored when moving right
                }
                if(kind == 0) {
                    SoundPlayer.instance.playTone3();
                }
                return;
            }
        }
    }
}
