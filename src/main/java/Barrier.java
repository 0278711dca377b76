/*
 * Barriers are placed from a level byte map, take damage from hits, and once broken count down a
 * timer to release riders at their own x position. The static instances array is filled by load
 * and then shared by drawAll, updateAll and checkCollision, so load must run before any of them. A
 * hit first weakens a barrier; the update loop then handles the delayed rider releases.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Barrier extends Sprite {

    public static Image[] normalFrames;
    public static Image[] brokenFrames;
    public static Barrier[] instances;

    int kind;
    boolean broken;
    int charges;
    int timer;
    int health;

    // y is the base line; the sprite is raised by half its height
    private Barrier(int x, int y, int kind) {
        // The collision half-size is half the image size, and the centre is lifted so the bottom
        // edge rests on y.
        super(x, y - normalFrames[kind].getHeight()/2, normalFrames[kind].getWidth()/2, normalFrames[kind].getHeight()/2);
        this.kind = kind;
        image = normalFrames[kind];
        broken = false;
        // Kinds 0, 7 and 8 start with no charges, so they never release a rider; every other kind
        // releases exactly one.
        charges = ((kind == 0) || (kind == 7) || (kind == 8)) ? 0 : 1;
        timer = 3000;   // ms before first activation
        health = 100;
    }

    // weakened on each hit — 4 hits to break
    void damage() {
        health -= 30;
        if(health <= 0) {
            image = brokenFrames[kind];
            broken = true;
        }
    }

    public void update(long dt) {
        if(broken && timer > 0) {
            timer -= dt;
        }
        // The timer only runs once broken: 3000 ms after breaking the first release fires, then
        // the timer is reset to 1800.
        if(broken && charges > 0 && timer <= 0) {
            Rider.activate(getPosX());
            charges--;
            timer = 1800;   // ms until next activation
        }
    }

    static void load(byte[] data) {
        // Negative bytes mark empty slots, so the first pass counts the used ones to size the
        // array exactly.
        int count = 0;
        for(int i = 0; i < data.length; i++) {
            if(data[i] >= 0) { count++; }
        }
        instances = new Barrier[count];
        int slot = 0;
        for(int i = 0; i < data.length; i++) {
            if(data[i] >= 0) {
                // Each map index is a 128-px column, so index 2 puts a barrier at x = 64 + 256 =
                // 320.
                instances[slot++] = new Barrier(64 + i*128, 116, data[i]);
            }
        }
    }

    static void drawAll(Graphics g) {
        for(int i = 0; i < instances.length; i++) {
            instances[i].draw(g);
        }
    }

    static void updateAll(long dt) {
        for(int i = 0; i < instances.length; i++) {
            instances[i].update(dt);
        }
    }

    // returns true if sprite overlaps any barrier; an unbroken one is weakened by 30
    public static boolean checkCollision(Sprite sprite) {
        for(int i = 0; i < instances.length; i++) {
            if(instances[i].collidesWith(sprite)) {
                // A broken barrier still blocks and reports the hit; it just takes no more damage.
                if(!instances[i].broken) { instances[i].damage(); }
                return true;
            }
        }
        return false;
    }
}
