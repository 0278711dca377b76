/*
 * A single shared player plays Nokia Sound tones from fixed byte tables. Every public play call
 * goes through one private method that either starts a tone when nothing is playing or replaces
 * the playing tone with a higher-priority one. One Sound object is created lazily and then reused
 * through init. flashLights sets the device backlight and is separate from the sound path.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer {

    public static SoundPlayer instance;
    public static boolean enabled = true;

    private volatile boolean running = false;
    private volatile int currentPriority = 0;
    static Sound sound = null;

    // tone data for Sound type 1
    private static final byte[][] tones = {
        {2, 74, 58, 64, 4, 0, 31, 26, -126, -44, 33, 2, 20, 45, 66, -12, 47, 67, 20, 51, 67, 84, 73, 58, 40, -92, 0, 0},
        {2, 74, 58, 64, 4, 0, 7, 34, -125, 41, 0},
        {2, 74, 58, 64, 4, 0, 5, 40, 113, -128, 0},
        {2, 74, 58, 64, 4, 0, 27, 28, -125, 53, 73, 42, -111, -95, 42, 17, -95, 42, 17, -95, 42, 17, -95, 42, 0, 0}
    };

    private static byte[][] customTones;

    private SoundPlayer() {
    }

    /**
     * Lazily creates the shared instance; other classes reach it through the static instance
     * field.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    // all public playTone wrappers funnel through here
    private void play(int index, int type, int loops, int priority) {
        if (!enabled) return;
        try {
            // When idle, the one Sound object is loaded again and played; while a tone plays, a
            // new request only cuts in if its priority is strictly higher.
            if (sound == null || sound.getState() != Sound.SOUND_PLAYING) {
                if (sound == null) {
                    // Type 5 reads customTones; any other type reads the built-in tones table.
                    sound = new Sound(type == 5 ? customTones[index] : tones[index], type);
                    sound.setGain(125);
                } else {
                    sound.stop();
                    sound.init(type == 5 ? customTones[index] : tones[index], type);
                    sound.setGain(125);
                }
                sound.play(loops);
                currentPriority = priority;
            } else if (priority > currentPriority) {
                sound.stop();
                sound.init(type == 5 ? customTones[index] : tones[index], type);
                sound.play(loops);
                currentPriority = priority;
            }
        } catch (Exception ex) {
            // Any failure is swallowed and the priority drops to 0, so the next request is free to
            // play.
            currentPriority = 0;
        }
    }

    public void playTone0() {
        // Every wrapper passes priority 1, so none of them cuts off a tone that is still playing.
        play(0, 1, 1, 1);
    }

    public void playTone1() {
        play(1, 1, 1, 1);
    }

    public void playTone2() {
        play(2, 1, 1, 1);
    }

    public void playTone3() {
        play(3, 1, 1, 1);
    }

    public void playTone2Alt() {
        play(2, 1, 1, 1);
    }

    public void flashLights() {
        // Sets light 0 to full level 100.
        DeviceControl.setLights(0, 100);
    }

}
