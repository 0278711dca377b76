import javax.microedition.lcdui.Image;

/**
 * The animated ground object near the base. The chopper's shots stop on it (Pickup).
 */
public class Collectibles extends Actor {

    public static Image[] frames;
    public static Collectibles instance;

    int frame;
    int animTick;

    public Collectibles(int x, int y) {
        super(x, y, frames[0].getWidth() / 2, frames[0].getHeight() / 2, 0, 0);
        image = frames[0];
        instance = this;
    }

    // one frame every 200 ms, as the riders step theirs
    public void update(long dt) {
        animTick += (int) dt;
        if (animTick > 200) {
            animTick -= 200;
            frame = (frame + 1) % frames.length;
            image = frames[frame];
        }
    }
}
