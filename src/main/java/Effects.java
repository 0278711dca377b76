import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Explosions, in a fixed pool like Pickup's and Enemy's: each runs its four frames once and is
 * freed.
 */
public class Effects extends Sprite {

    // [0] on the ground, [1] in the air; Level.loadNextAssets fills both
    public static Image[][] frames = new Image[2][];

    static Effects[] pool;

    boolean active;
    Image[] strip;
    int frame;
    int timer;

    private Effects() {
        super(0, 0, 0, 0);
    }

    public static void init() {
        pool = new Effects[10];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Effects();
        }
    }

    // claim the first free slot; with all of them active the call does nothing
    public static void spawn(int x, int y, boolean ground) {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].active) {
                pool[i].setPosition(x, y);
                pool[i].strip  = frames[ground ? 0 : 1];
                pool[i].frame  = 0;
                pool[i].timer  = 0;
                pool[i].image  = pool[i].strip[0];
                pool[i].active = true;
                return;
            }
        }
    }

    // 100 ms a frame
    public static void updateAll(long dt) {
        for (int i = 0; i < pool.length; i++) {
            Effects e = pool[i];
            if (e.active) {
                e.timer += (int) dt;
                if (e.timer > 100) {
                    e.timer -= 100;
                    if (++e.frame < e.strip.length) {
                        e.image = e.strip[e.frame];
                    } else {
                        e.active = false;
                    }
                }
            }
        }
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) { pool[i].draw(g); }
        }
    }
}
