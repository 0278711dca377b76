import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Buoy extends Sprite {

    public static Image ballImage;
    public static Image shadowImage;

    int shadowY;

    // x in world pixels; centred half a ball height above y=128
    public Buoy(int x) {
        super(x, 128 - (ballImage.getHeight() >> 1), ballImage.getWidth(), ballImage.getHeight());
        shadowY = 128 - (shadowImage.getHeight() >> 1);
    }

    public void draw(Graphics g) {
        // drop shadow, then the ball over it
        // The shadow sits half a ball width left of the ball, at a fixed y centred on 128.
        g.drawImage(shadowImage, (posX>>16) - (ballImage.getWidth()>>1) - Scene.scrollX, shadowY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(ballImage, (posX>>16)-Scene.scrollX, posY>>16, Graphics.HCENTER | Graphics.VCENTER);
    }
}
