import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy sprite that moves back and forth and fires projectiles.
 * Uses two static images, chosen by the flag given when spawned.
 */
public class Enemy extends Actor {

    boolean active = false;

    private boolean tank;
    private int phase          = 0;   // 0 = left move, 1 = right move
    private int timer;
    private int shotTimer;

    /**
     * The pool is fixed at five. Enemies are reused through active, never allocated during play.
     */
    public static Enemy[] pool;
    public static Image tankImage;
    public static Image jeepImage;

    /**
     * @param x initial world X (pixels)
     * @param y initial world Y (pixels)
     */
    public Enemy(int x, int y) {
        super(x, y, 0, 0, 0, 0);
        this.velocityX = -1000; // reversed with each phase change
        this.timer     = 0;
        this.shotTimer = 0;
    }

    /**
     * Unlike Sprite, this is anchored at the bottom centre, so posY is the enemy's base. bobble is
     * timer % 2, which shifts the image down 0 or 1 pixel.
     */
    public void draw(Graphics graphics) {
        if (!active) {
            return;
        }
        int bobble = timer % 2;

        if (mirrored) {
            DirectUtils.getDirectGraphics(graphics)
                .drawImage(
                    image,
                    getPosX() - Scene.scrollX,
                    getPosY() + bobble,
                    Graphics.BOTTOM | Graphics.HCENTER,
                    DirectGraphics.FLIP_HORIZONTAL
                );
        } else {
            graphics.drawImage(
                image,
                getPosX() - Scene.scrollX,
                getPosY() + bobble,
                Graphics.BOTTOM | Graphics.HCENTER
            );
        }
    }

    public void update(long dt) {
        this.timer     += (int) dt;
        this.shotTimer += (int) dt;

        // Fire every ~1.5 seconds
        if (this.shotTimer > 1500) {
            // Tanks shoot diagonally toward their travel direction as type 1. Jeeps shoot
            // vertically as type 2 from 10 pixels left.
            if (phase == 0) {
                // moving left
                if (tank) {
                    Pickup.spawn(getPosX() - 10, getPosY() - 10, -6000, -2000, 1);
                } else {
                    Pickup.spawn(getPosX() - 10, getPosY() - 10, 0, -4000, 2);
                }
            } else {
                // moving right
                if (tank) {
                    Pickup.spawn(getPosX() + 10, getPosY() - 10, 6000, -2000, 1);
                } else {
                    Pickup.spawn(getPosX() - 10, getPosY() - 10, 0, -4000, 2);
                }
            }
            this.shotTimer -= 1500;
        }

        // Flip phases every 8 seconds
        if (this.timer > 8000) {
            this.timer -= 8000;
            if (phase == 0) {
                phase        = 1;
                this.velocityX = 1000;
                mirrored     = true;
            } else {
                phase        = 0;
                this.velocityX = -1000;
                mirrored     = false;
            }
        }

        // Runs after any phase flip, so the new velocityX is in place for this frame's movement.
        super.update(dt);
    }

    // ── Static pool management ───────────────

    public static void initPool() {
        // All slots start inactive. spawn() replaces the X, while Y stays at 122.
        pool = new Enemy[5];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Enemy(100 * i, 122);
        }
    }

    public static void updateAll(long dt) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                pool[i].update(dt);
                // A player hit uses Player.collidesWith, which also takes 20 health. The enemy is
                // then removed and an explosion spawned.
                if (Player.instance.collidesWith(pool[i])) {
                    pool[i].active = false;
                    Effects.spawn(pool[i].getPosX(), pool[i].getPosY(), false);
                }
            }
        }
    }

    public static void drawAll(Graphics graphics) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                pool[i].draw(graphics);
            }
        }
    }

    /**
     * Deactivates only the first active enemy that overlaps and returns on it, so one call removes
     * at most one enemy.
     */
    public static boolean hitAny(Sprite other) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active && pool[i].collidesWith(other)) {
                pool[i].active = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Activates the first free enemy in the pool.
     *
     * @param x            spawn X (pixels)
     * @param tank         a tank, or else a jeep: selects the image and the firing pattern
     */
    public static void spawn(int x, boolean tank) {
        // When all five slots are active, the call does nothing.
        for (int slot = 0; slot < pool.length; slot++) {
            if (!pool[slot].active) {
                pool[slot].image       = tank ? tankImage : jeepImage;
                pool[slot].tank        = tank;
                pool[slot].active      = true;
                pool[slot].setPosition(x, pool[slot].getPosY());
                pool[slot].halfWidth  = tank
                    ? tankImage.getWidth()  / 2
                    : jeepImage.getWidth()  / 2;
                // halfHeight takes the full image height while halfWidth takes half. Since posY is
                // the bottom edge, the box then covers the whole image above it.
                pool[slot].halfHeight = tank
                    ? tankImage.getHeight()
                    : jeepImage.getHeight();
                break;
            }
        }
    }
}
