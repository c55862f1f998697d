import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Utils (the game's canvas) makes itself current and runs the game thread; this
 * class only starts it, and tells it when the phone pauses, resumes or ends the game.
 */
public final class Main extends MIDlet {

    /**
     * Tells the first startApp apart from a resume after pauseApp.
     */
    private boolean started;

    /**
     * The first call creates the one Utils; later calls resume after pauseApp: the loop runs
     * again and shows the pause state 4 ("press any key").
     */
    protected void startApp() {
        if (!started) {
            started = true;
            new Utils(this);
        } else {
            // Only the freeze is lifted here; the pause request raised in pauseApp is left for
            // run() to act on.
            Utils.loopPaused = false;
            if (Utils.instance != null) {
                Display.getDisplay(this).setCurrent(Utils.instance);
            }
        }
    }

    /**
     * Raises the pause request (run() stops the sound and parks the state in pause state 4),
     * then freezes the loop until startApp.
     */
    protected void pauseApp() {
        Utils.pauseRequested = true;
        Utils.loopPaused = true;
    }

    /**
     * Ends the game loop. Utils calls this after its loop and then notifyDestroyed itself, so
     * this does not call notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
        Utils.running = false;
        // The player is stopped here directly, rather than left to the loop after running is
        // cleared.
        BaseCanvas.soundControl(1);
    }
}
