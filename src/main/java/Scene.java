/*
 * Holds the camera and the level clock. It draws the backdrop, a looping icon, the mm:ss timer,
 * the rider counter and the low-health warning, and also the two scrolling ground layers. update
 * must run each frame before painting: it sets the static scrollX that other sprites subtract when
 * they draw, and it advances the elapsed time that the timer, getStage and isExpired read. The
 * animation counters move forward once per paint call rather than by time.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scene {

    private int playerX;

    // camera offset in world pixels
    public static int scrollX = 0;

    int tileWidth;
    int stripWidth;

    public static Image topTile;
    public static Image bottomTile;
    public static Image backdrop;
    public static Image warningIcon;
    public static Image warningFlash;

    // animated icon frames
    public static Image[] spinFrames;
    public static Image digits;
    int spinFrame;

    // elapsed ms since level start
    int elapsedMs;
    boolean warning;
    int blinkTimer;

    public byte getStage() {
        // One stage per 5 s, so 12000 ms gives stage 2.
        return (byte)(elapsedMs / 5000);
    }

    public boolean isExpired() {
        // The level lasts 240000 ms, which is four minutes.
        return elapsedMs > 240000;
    }

    public Scene() {
        scrollX = 0;
        tileWidth = topTile.getWidth();
        stripWidth = bottomTile.getWidth();
        warning = false;
        elapsedMs = 0;
    }

    public void paint(Graphics g) {
        // backdrop then animated icon
        g.drawImage(backdrop, 0, 0, Graphics.LEFT | Graphics.TOP);
        if(spinFrame < 20) {
            // spinFrame runs from 0 to 31; below 20 it shows frames 0 to 4, four paints each.
            g.drawImage(spinFrames[spinFrame>>2], 87, 3, Graphics.LEFT | Graphics.TOP);
        } else {
            // second part of the cycle: earlier frames drawn mirrored
            DirectUtils.getDirectGraphics(g).drawImage(spinFrames[8-(spinFrame>>2)], 87, 3, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        }
        spinFrame++;
        if(spinFrame >= 32) { spinFrame = 0; }

        // elapsed time  mm:ss
        g.setClip(104, 26, 22, 5);
        // digits is a vertical strip of 5-px glyphs; shifting it up by digit*5 inside the 5-px
        // clip shows one digit. For 75000 ms: secs 75, mins 1, ss 15, so the timer reads 01:15.
        int secs = elapsedMs / 1000;
        int mins = secs / 60;
        int ss = secs - mins * 60;
        g.drawImage(digits, 105, 26 - (mins/10)*5, Graphics.LEFT | Graphics.TOP);
        g.drawImage(digits, 109, 26 - (mins%10)*5, Graphics.LEFT | Graphics.TOP);
        g.drawImage(digits, 117, 26 - (ss/10)*5,    Graphics.LEFT | Graphics.TOP);
        g.drawImage(digits, 121, 26 - (ss%10)*5,    Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 128, 128);

        // aboard:toRescue counter  top-right
        g.setColor(0xFFFF00);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(Integer.toString(Rider.aboard), 109, 6, Graphics.HCENTER | Graphics.TOP);
        g.drawString(":", 114, 6, Graphics.HCENTER | Graphics.TOP);
        g.drawString(Integer.toString(Rider.toRescue), 120, 6, Graphics.HCENTER | Graphics.TOP);

        // low-health icon + blink
        if(warning) {
            g.drawImage(warningIcon, 2, 2, Graphics.LEFT | Graphics.TOP);
            // The flash is drawn while the counter is 6 to 11, then the counter resets, so the
            // flash blinks about every 11 paints.
            blinkTimer++;
            if(blinkTimer > 5) {
                g.drawImage(warningFlash, 2, 20, Graphics.LEFT | Graphics.TOP);
                if(blinkTimer > 10) { blinkTimer = 0; }
            }
        }
    }

    public void paintGround(Graphics g) {
        int start;

        // top ground tiles (scroll at a quarter of world speed)
        start = scrollX >> 2;
        // Rounding down to a whole tile makes the first tile start at or left of the screen edge:
        // scrollX 400 gives 100, and with 32-px tiles it starts at 96, drawn at x = -4.
        start = (start / tileWidth) * tileWidth;
        // The loop stops once tiles cover the 128-px screen width.
        for(; start < (scrollX >> 2) + 128; start += tileWidth) {
            g.drawImage(topTile, start - (scrollX >> 2), backdrop.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

        // bottom decorative strip
        start = (scrollX / stripWidth) * stripWidth;
        for(; start < scrollX + 128; start += stripWidth) {
            g.drawImage(bottomTile, start - scrollX, backdrop.getHeight() + topTile.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    public void update(long dt, Player player) {
        playerX = player.getPosX();
        // Clamped to 0..1152, so the player stays centred except near either end of the 1280-px
        // world.
        scrollX = playerX - 64;   // centre camera on player
        if(scrollX < 0) { scrollX = 0; }
        else if(scrollX > 1152) { scrollX = 1152; }

        elapsedMs += (int)dt;

        // low health warning
        if(Player.health < 50) { warning = true; }
    }
}
