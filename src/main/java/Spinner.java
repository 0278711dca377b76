import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Spinner extends Actor {

    public static Image spinnerImage;

    private static Spinner[] instances;
    boolean removed;
    int health;

    private Spinner(int x, int y) {
        super(x, y, spinnerImage.getWidth()/2, spinnerImage.getHeight()/2, 0, 500);
        image = spinnerImage;
        removed = false;
        // Each weaken subtracts 30, so the tenth hit removes the spinner.
        health = 300;
        // Facing comes from x parity: an even x sets mirrored.
        mirrored = ((x % 2) == 0);
    }

    void weaken() {
        health -= 30;
        if(health <= 0) { removed = true; }
    }

    public void update(long dt) {
        super.update(dt);
        // bounce at ground and ceiling limits
        if(getPosY() > 98 && velocityY > 0) {
            velocityY = -300;
            setPosition(getPosX(), 98);
        } else if(getPosY() < 45 && velocityY < 0) {
            velocityY = 300;
            setPosition(getPosX(), 45);
        }
    }

    // coords = flat array [x0,y0, x1,y1, ...]
    static void load(int[] coords) {
        // Integer division drops a trailing unpaired value.
        instances = new Spinner[coords.length / 2];
        for(int i = 0; i < instances.length; i++) {
            instances[i] = new Spinner(coords[2*i], coords[2*i + 1]);
        }
    }

    static void drawAll(Graphics g) {
        for(int i = 0; i < instances.length; i++) {
            if(!instances[i].removed) { instances[i].draw(g); }
        }
    }

    static void updateAll(long dt) {
        for(int i = 0; i < instances.length; i++) {
            if(instances[i].removed) { continue; }
            instances[i].update(dt);
            // Every update where onHit reports an overlap costs 30 health, so sustained contact
            // removes the spinner within 10 updates.
            if(Player.instance.onHit(instances[i])) {
                instances[i].weaken();
                Effects.spawn(instances[i].getPosX(), instances[i].getPosY(), false);
            }
        }
    }

    // returns true if sprite overlaps any live spinner, and weakens that spinner by 30
    public static boolean checkCollision(Sprite sprite) {
        for(int i = 0; i < instances.length; i++) {
            // Removed spinners are skipped, and only the first live overlapping one is weakened.
            if(!instances[i].removed && instances[i].collidesWith(sprite)) {
                instances[i].weaken();
                return true;
            }
        }
        return false;
    }
}
