import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The canvas shows itself and runs the game on its own thread.
 */
public class PNMidlet extends MIDlet {

    static PNMidlet instance;

    private ChopperCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            SoundPlayer.getInstance();
            canvas = new ChopperCanvas();
        } else {
            // resumed after a pause
            canvas.refresh();
        }
    }

    protected void pauseApp() {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.releaseSound();
        notifyDestroyed();
    }
}
