/*
 * Starts the game and checks that the intro shows the title's colour and has made a tone. It then
 * times the change to the menu, checks the menu's six items and checks that the title is darkened
 * behind them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntroTest {

    static final int TITLE = 0x466EAA; // title.png's colour

    @Test
    public void introShowsTheTitleWithAToneThenTheMenuAfterAboutFourSeconds() throws Exception {
        long started = System.currentTimeMillis();
        Phone.start();
        Phone.frames(2);
        int[] intro = Phone.screen();
        assertEquals(0, Phone.state("screen"));
        assertEquals(TITLE, Phone.pixel(intro, 64, 64));
        assertNotNull("the intro tone went to the Sound stand-in", SoundPlayer.sound);

        Phone.waitFor("screen", 1, 8000);
        long took = System.currentTimeMillis() - started;
        // The clock starts before Phone.start, so the 3 to 7 s window also covers the host's own
        // start-up.
        assertTrue("menu after " + took + " ms", took > 3000 && took < 7000);
        int[] menu = Phone.screen();
        assertTrue(Phone.text.startsWith("PLAY GAME\nSURVIVOR\nCREDITS\nHOW TO PLAY\nHIGHSCORE\nEXIT"));
        // the title darkened behind the items
        int corner = Phone.pixel(menu, 1, 126);
        for (int shift = 0; shift < 24; shift += 8) {
            // Each channel is scaled by 96/255, since 255 - 0x9F is 96. The blue byte 0xAA (170)
            // gives 64 and the red 0x46 (70) gives 26; the delta of 2 allows for rounding.
            int expected = ((TITLE >> shift) & 0xFF) * (255 - 0x9F) / 255;
            assertEquals(Integer.toHexString(corner), expected, (corner >> shift) & 0xFF, 2);
        }
    }
}
