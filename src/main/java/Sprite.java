/*
 * Base sprite that holds its position in 16.16 fixed point, along with a collision half-size, an
 * image and a mirror flag. draw centres the image on the position, shifted by Scene.scrollX, and
 * flips it through DirectGraphics when mirrored; collidesWith tests whether two boxes overlap.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    protected int posX;

    protected int posY;

    protected int halfWidth;

    protected int halfHeight;

    protected Image image;

    // DirectGraphics flip flag
    protected boolean mirrored;

    /**
     * @param x          initial world X (pixels)
     * @param y          initial world Y (pixels)
     * @param halfWidth  collision half-width
     * @param halfHeight collision half-height
     */
    public Sprite(int x, int y, int halfWidth, int halfHeight) {
        // Whole pixels are shifted into the upper 16 bits, so x 5 is stored as 327680 and
        // positions must stay within about ±32767 pixels.
        this.posX       = x << 16;
        this.posY       = y << 16;
        this.halfWidth  = halfWidth;
        this.halfHeight = halfHeight;
        this.mirrored   = false;
    }

    public void setPosition(int x, int y) {
        this.posX = x << 16;
        this.posY = y << 16;
    }

    public int getPosX() {
        // The arithmetic shift drops the fraction and rounds toward negative infinity, so -1.5 in
        // fixed point reads back as -2.
        return posX >> 16;
    }

    public int getPosY() {
        return posY >> 16;
    }

    public void draw(Graphics graphics) {
        if (image != null) {
            if (mirrored) {
                DirectUtils.getDirectGraphics(graphics)
                    .drawImage(
                        image,
                        (posX >> 16) - Scene.scrollX,
                        (posY >> 16),
                        Graphics.HCENTER | Graphics.VCENTER,
                        DirectGraphics.FLIP_HORIZONTAL
                    );
            } else {
                graphics.drawImage(
                    image,
                    (posX >> 16) - Scene.scrollX,
                    (posY >> 16),
                    Graphics.HCENTER | Graphics.VCENTER
                );
            }
        }
    }

    public boolean collidesWith(Sprite other) {
        if (other != null) {
            // The centre distance on each axis is compared with the summed half-sizes, and
            // equality counts as a hit: a dx of 10 against half-widths of 6 and 4 collides. A null
            // other never collides.
            int dx = getPosX() - other.getPosX();
            if (dx < 0) {
                dx = -dx;
            }
            int dy = getPosY() - other.getPosY();
            if (dy < 0) {
                dy = -dy;
            }
            if (dx <= (this.halfWidth + other.halfWidth)
            && dy <= (this.halfHeight + other.halfHeight)) {
                return true;
            }
        }
        return false;
    }
}
