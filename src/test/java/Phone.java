import java.awt.Graphics2D;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs PNMidlet in MicroEmulator's headless host, in this JVM, and drives its canvas through its
 * own key methods. Each test class gets a JVM of its own (pom), so each starts the game once.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static ChopperCanvas canvas;

    /** The strings that the last screen() drew, a line each. */
    static String text;

    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PNMidlet"});
        // setCurrent takes effect on the event thread
        while ((canvas = (ChopperCanvas) Display.getDisplay(PNMidlet.instance).getCurrent()) == null) {
            Thread.sleep(10);
        }
    }

    /** Starts the game and waits for its menu. */
    static void startAtMenu() throws Exception {
        start();
        waitFor("screen", 1, 6000);
    }

    /** Runs r on the event thread, between two of the game's frames, and waits for it. */
    static void onEventThread(final Runnable r) throws Exception {
        final boolean[] ran = new boolean[1];
        synchronized (ran) {
            Display.getDisplay(PNMidlet.instance).callSerially(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        synchronized (ran) {
                            ran[0] = true;
                            ran.notify();
                        }
                    }
                }
            });
            ran.wait(5000);
            assertTrue("the event thread ran it", ran[0]);
        }
    }

    /** A press and release between two frames, which the game takes as one press. */
    static void press(final int keyCode) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
                canvas.keyReleased(keyCode);
            }
        });
        frames(3);
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * 50L);
    }

    /** Paints one frame into a 128x128 image; returns its pixels as 0xRRGGBB and sets text. */
    static int[] screen() throws Exception {
        final J2SEMutableImage img = new J2SEMutableImage(128, 128);
        final StringBuffer drawn = new StringBuffer();
        final Graphics2D awt = (Graphics2D) img.getImage().getGraphics();
        awt.setClip(0, 0, 128, 128);
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(new J2SEDisplayGraphics(awt, img) {
                    public void drawString(String s, int x, int y, int anchor) {
                        drawn.append(s).append('\n');
                        super.drawString(s, x, y, anchor);
                    }
                });
            }
        });
        text = drawn.toString();
        return rgb(img);
    }

    static int[] rgb(Image img) {
        int[] rgb = new int[128 * 128];
        img.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * 128 + x];
    }

    /** The first row that shows the colour, or -1. */
    static int firstRowOf(int[] screen, int rgb) {
        for (int i = 0; i < screen.length; i++) {
            if (screen[i] == rgb) {
                return i / 128;
            }
        }
        return -1;
    }

    /** A static field of the game's classes, read as the game holds it. */
    static Object field(Class owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int state(Class owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    static int state(String name) throws Exception {
        return state(ChopperCanvas.class, name);
    }

    /** Waits until ChopperCanvas's field holds the value; fails after the time given. */
    static void waitFor(String name, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + state(name) + ", not " + value);
            }
            Thread.sleep(10);
        }
    }
}
