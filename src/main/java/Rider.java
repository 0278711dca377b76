import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Rider extends Actor {

    boolean active;
    int frame;

    // 0 idle, 1 wind-up, 2 walk left, 3 walk right, 4 carried by player, 5 leaving, 6 done
    private int state;
    private int stateTime;
    private int animTick;
    private int cycle;
    /**
     * Shared by all riders. Every Rider constructor sets it back to 0.
     */
    private  static int cooldown;

    public static int toRescue;
    public static int aboard;

    public static Rider[] instances;
    public static Image altImage;

    public static Image baseImage;

    public Rider(int x, int y, boolean alt) {
        super(x, y, 0, 0, 0, 0);
        image = alt ? altImage: baseImage;
        active = false;
        state = 0;
        cycle = 0;
        frame = 0;
        cooldown = 0;
    }

    // clip: 4 px wide, 8 tall; flipped when mirrored is set
    public void draw(Graphics g) {
        if(!active) { return; }
        // The 4x8 clip shows one frame of the vertical strip; shifting the image up frame*8
        // selects it. Frames run 0..8, so the strip is at least 72 px tall.
        g.setClip(getPosX() - Scene.scrollX, getPosY(), 4, 8);
        if(mirrored) {
            DirectUtils.getDirectGraphics(g).drawImage(image, getPosX() - Scene.scrollX, getPosY() - frame*8, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            g.drawImage(image, getPosX() - Scene.scrollX, getPosY() - frame*8, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 128, 128);
    }

    // rider reacts to player position only while the player is on ground and rider is in states 0-3
    public void checkApproach() {
        if(state < 4 && Player.instance.onGround) {
            // Positive d means the rider is right of the player. Within 4 px it is picked up and
            // aboard rises. Within 49 px it walks toward the player; farther away its state is
            // unchanged.
            int d = getPosX() - Player.instance.getPosX();
            if(d > -5 && d < 5) {
                state = 4;
                aboard++;
            } else if(0 < d && d < 50) {
                state = 2;
                stateTime = 0;
                frame = 5;
            } else if(-50 < d && d < 0) {
                state = 3;
                stateTime = 0;
                frame = 5;
            }
        }
    }

    // while carried, leave once the player is within 50 of x=1216
    public void tryUnload() {
        if(cooldown <= 0 && state == 4 && Player.instance.onGround) {
            int d = 1216 - getPosX();
            // The condition holds only for rider x strictly between 1166 and 1266.
            if(d > -50 && d < 50) {
                state = 5;
                frame = 5;
                cooldown += 15;
                aboard--;
            }
        }
    }

    // while leaving, finish once x drops below 1192: one fewer to rescue, add bonus and health
    public void complete() {
        if(state == 5) {
            if(cooldown > 0) { cooldown--; }
            // Finishes once x < 1192. Health gains 10 only at 90 or below, so it never exceeds
            // 100. toRescue never drops below 0.
            if(getPosX() - 1152 < 40) {
                state = 6;
                if(toRescue > 0) { toRescue--; }
                Level.bonus += 10;
                cooldown = 0;
                if(Player.health <= 90) { Player.health += 10; }
            }
        }
    }

    public void update(long dt) {
        boolean animTrig = false;

        // At most one animation step per update. Subtracting keeps the remainder, e.g. 150 + 80 =
        // 230 triggers and leaves 30.
        animTick += (int)dt;
        if(animTick > 200) {
            animTrig = true;
            animTick -= 200;
        }
        stateTime += (int)dt;
        // Runs before the switch, so nearness to the player can override idle, wind-up or walking
        // on any update.
        checkApproach();

        switch(state) {

            case 0: // idle — alternate frame 0/1
                if(stateTime > 500) {
                    stateTime = 0;
                    state = 1;
                } else if(animTrig) {
                    if(++frame > 1) { frame = 0; }
                }
                break;

            case 1: // wind-up — frames 0-4, then pick a walk direction
                if(stateTime > 1000) {
                    stateTime = 0;
                    // cycle gives the walk sequence left, right, right, left, then starts over.
                    switch(cycle) {
                        case 0: state = 2; frame = 5; cycle++; break;   // walk left
                        case 1: state = 3; frame = 5; cycle++; break;   // walk right
                        case 2: state = 3; frame = 5; cycle++; break;   // walk right again
                        default: state = 2; frame = 5; cycle = 0; break;  // walk left
                    }
                } else if(animTrig) {
                    if(++frame > 4) { frame = 0; }
                }
                break;

            case 2: // walk left — 5s timeout
                // After 5000 ms the rider returns to idle and stops.
                if(stateTime > 5000) {
                    stateTime = 0;
                    state = 0;
                    frame = 0;
                    velocityX = 0;
                } else {
                    velocityX = -1000;
                    mirrored = false;
                    if(animTrig && ++frame > 8) { frame = 5; }
                }
                break;

            case 3: // walk right — 5s timeout
                if(stateTime > 5000) {
                    stateTime = 0;
                    state = 0;
                    frame = 0;
                    velocityX = 0;
                } else {
                    velocityX = 1000;
                    mirrored = true;
                    if(animTrig && ++frame > 8) { frame = 5; }
                }
                break;

            case 4: // locked to player x — draw suppressed, checked in drawAll
                setPosition(Player.instance.getPosX(), getPosY());
                tryUnload();
                break;

            case 5: // leave to the left
                velocityX = -1000;
                mirrored = false;
                if(animTrig && ++frame > 8) { frame = 5; }
                complete();
                break;
        }

        // Runs after the switch, so a speed set above applies in this same update.
        super.update(dt);
    }

    public static void init() {
        toRescue = 3;
        aboard = 0;
        instances = new Rider[5];
        for(int i = 0; i < 5; i++) {
            // Riders start 100 px apart at y=116. Indices 3 and 4 use altImage.
            instances[i] = new Rider(100*i, 116, (i > 2));
        }
    }

    public static void updateAll(long dt) {
        for(int i = 0; i < instances.length; i++) {
            if(instances[i].active) { instances[i].update(dt); }
        }
    }

    // states 4 (carried) and 6 (done) are not drawn
    public static void drawAll(Graphics g) {
        for(int i = 0; i < instances.length; i++) {
            if(instances[i].active && instances[i].state != 4 && instances[i].state != 6) {
                instances[i].draw(g);
            }
        }
    }

    public static void activate(int x) {
        for(int i = 0; i < instances.length; i++) {
            // Reuses the first inactive rider, moving x and keeping y, state and frame. With all
            // five active the call does nothing.
            if(!instances[i].active) {
                instances[i].active = true;
                instances[i].setPosition(x, instances[i].getPosY());
                return;
            }
        }
    }
}
