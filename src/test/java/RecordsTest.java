/*
 * Exits through the menu, checks the record that the exit wrote, and checks that a new start of
 * the MIDlet reads that record back into ChopperCanvas's statics.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class RecordsTest {

    @Test
    public void exitSavesTheRecordsAndEndsTheMidletAndTheNextStartLoadsThem() throws Exception {
        Phone.startAtMenu();
        PNMidlet first = PNMidlet.instance;
        ChopperCanvas.highScores[0] = 9;
        ChopperCanvas.unlockedLevels = 2;
        Phone.press(Phone.UP); // wraps to EXIT
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        // After the exit the emulator's current MIDlet is no longer the first instance, and the
        // tone player has been released.
        assertNotSame("the MIDlet has ended", first, MIDletBridge.getCurrentMIDlet());
        assertNull("its tone player released", SoundPlayer.sound);
        RecordStore store = RecordStore.openRecordStore("chopper", false);
        // Record 1 holds the five score bytes and then the unlocked count: 9 from highScores[0],
        // four zeros, then 2.
        assertArrayEquals(new byte[] {9, 0, 0, 0, 0, 2}, store.getRecord(1));
        store.closeRecordStore();

        // Zeroing the statics first means the 9 and 2 seen after the restart must come from the
        // record kept in the memory store that Phone.start chose.
        ChopperCanvas.highScores = new byte[6];
        ChopperCanvas.unlockedLevels = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // initMIDlet(true) creates a new PNMidlet; the ten frames after it give the new start time
        // to load the record.
        assertNotSame(first, PNMidlet.instance);
        Phone.frames(10);
        assertEquals(9, ChopperCanvas.highScores[0]);
        assertEquals(2, ChopperCanvas.unlockedLevels);
    }
}
