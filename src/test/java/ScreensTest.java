/*
 * Goes through the menu and the screens it opens with key presses on the running game. It checks
 * ChopperCanvas's screen and cursor fields and the strings each paint draws. The game starts once
 * for the class, and before each test right soft brings it back to the menu. choose moves the
 * cursor to an item and presses a key; PlayTest reuses it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    @Before
    public void backToMenu() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("screen", 1, 1000);
    }

    static void choose(int item, int key) throws Exception {
        // Presses DOWN until cursor equals item, then presses the given key once.
        while (Phone.state("cursor") != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(key);
    }

    @Test
    public void menuMovesTheHighlightAndFireFiveOrLeftSoftSelect() throws Exception {
        int top = Phone.firstRowOf(Phone.screen(), 0xFFFF00);
        Phone.press(Phone.DOWN);
        int below = Phone.firstRowOf(Phone.screen(), 0xFFFF00);
        // The first yellow row marks the highlight, and one DOWN moves it by the big font's height
        // plus 2 rows.
        assertEquals(ChopperCanvas.bigFontHeight + 2, below - top);
        Phone.press(Phone.UP);
        // From item 1, the first UP reaches item 0 and the second wraps round to 5.
        Phone.press(Phone.UP);
        assertEquals("up from the top wraps to EXIT", 5, Phone.state("cursor"));

        // '5' is the 5 key's code, since MIDP numeric key codes equal their characters.
        int[] keys = {Phone.FIRE, '5', Phone.LEFT_SOFT};
        for (int i = 0; i < keys.length; i++) {
            backToMenu();
            choose(2, keys[i]);
            assertEquals("CREDITS by key " + keys[i], 3, Phone.state("screen"));
        }
    }

    @Test
    public void helpScrollsAPageOfSevenLinesAndRightSoftGoesBack() throws Exception {
        choose(3, Phone.FIRE);
        Phone.screen();
        assertTrue(Phone.text.startsWith("You pilot Chopper 017,\n"));
        Phone.press(Phone.DOWN);
        Phone.screen();
        // One DOWN scrolls a whole page of seven lines.
        assertTrue(Phone.text, Phone.text.startsWith("a few hits.\n"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.screen();
        // Two UPs from the second page stop at the first line and go no further.
        assertTrue("not above the first line", Phone.text.startsWith("You pilot Chopper 017,\n"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.state("screen"));
    }

    @Test
    public void creditsShowTheirLinesAndRightSoftGoesBack() throws Exception {
        choose(2, Phone.FIRE);
        Phone.screen();
        assertTrue(Phone.text.startsWith("* Published by *\n"));
        assertTrue(Phone.text.endsWith("back\n"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.state("screen"));
    }

    @Test
    public void highscoreShowsFiveScoresTimesTen() throws Exception {
        // The table is copied and put back before the asserts, so a failing assert still leaves
        // the scores as they were for later tests.
        byte[] kept = (byte[]) ChopperCanvas.highScores.clone();
        ChopperCanvas.highScores[0] = 12;
        ChopperCanvas.highScores[4] = 3;
        choose(4, Phone.FIRE);
        Phone.screen();
        ChopperCanvas.highScores = kept;
        // Scores are shown times ten, each under its place number: 12 appears as 120 and 3 as 30.
        assertEquals("HIGHSCORE\n1\n120\n2\n0\n3\n0\n4\n0\n5\n30\nback\n", Phone.text);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.state("screen"));
    }

    @Test
    public void briefingChoosesAmongUnlockedMissionsAndLeavesBothWays() throws Exception {
        // With one level unlocked, missions 1 and 2 can be chosen. '6' and RIGHT step up, LEFT
        // steps back, and RIGHT stops at mission 2.
        ChopperCanvas.unlockedLevels = 1;
        choose(0, Phone.FIRE);
        Phone.screen();
        assertTrue(Phone.text, Phone.text.startsWith("MISSION 1\n>>\nJust bring back the\n"));
        Phone.press('6');
        Phone.screen();
        assertTrue(Phone.text, Phone.text.startsWith("MISSION 2\n<<\nBeware of the balloons\n"));
        Phone.press(Phone.RIGHT);
        Phone.screen();
        assertTrue("mission 3 is locked", Phone.text.startsWith("MISSION 2\n<<\n"));
        Phone.press(Phone.LEFT);
        Phone.screen();
        assertTrue(Phone.text.startsWith("MISSION 1\n>>\n"));
        // unlockedLevels is reset before play starts, since the statics remain for later tests.
        ChopperCanvas.unlockedLevels = 0;

        Phone.press(Phone.LEFT_SOFT);
        Phone.screen();
        // Left soft in the briefing first paints 'loading'; play has begun once cursor reads 60.
        assertTrue(Phone.text.startsWith("loading\n"));
        Phone.waitFor("cursor", 60, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("right soft leaves play for the menu", 1, Phone.state("screen"));

        choose(0, Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("and the briefing too", 1, Phone.state("screen"));
    }

    @Test
    public void keyZeroTurnsSoundOffAndOn() throws Exception {
        assertTrue(SoundPlayer.enabled);
        Phone.press('0');
        assertFalse(SoundPlayer.enabled);
        Phone.press('0');
        assertTrue(SoundPlayer.enabled);
    }

    @Test
    public void theBacklightIsSetOnEveryThreeSecondsWithNoNewKey() throws Exception {
        // DeviceControl keeps only the last level set. After it is cleared to 0, the game sets it
        // back to 100 within about 3 s.
        com.nokia.mid.ui.DeviceControl.setLights(0, 0);
        long end = System.currentTimeMillis() + 4000;
        while (lights() != 100) {
            assertTrue("lights on within 3 s", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        com.nokia.mid.ui.DeviceControl.setLights(0, 0);
        // Two seconds after clearing it the level is still 0. After 1.5 s more, 3.5 s in all, it
        // is 100 again.
        Phone.frames(40);
        assertEquals(0, lights());
        Phone.frames(30);
        assertEquals(100, lights());
    }

    static int lights() throws Exception {
        // Phone.state reads any class's static field by reflection, here DeviceControl's private
        // lights.
        return Phone.state(com.nokia.mid.ui.DeviceControl.class, "lights");
    }

    @Test
    public void pauseStopsTheDrawingAndStartAppResumesIt() throws Exception {
        // pauseApp reaches PNMidlet.pauseApp, which pauses the canvas. While paused, a paint draws
        // no strings and a DOWN press leaves cursor at 0.
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.press(Phone.DOWN);
        Phone.screen();
        assertEquals("", Phone.text);
        assertEquals("a press in the pause is not replayed", 0, Phone.state("cursor"));
        // startApp on the existing MIDlet refreshes the canvas, so the menu is painted again.
        MIDletBridge.getMIDletAccess().startApp();
        Phone.screen();
        assertTrue(Phone.text.startsWith("PLAY GAME\n"));
    }
}
