package work.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.MainCanvas;

/**
 * The MIDlet the host starts: shows the game's canvas.
 */
public class MyMidlet extends MIDlet {
    public static MyMidlet m_Midlet;

    public MyMidlet() {
        m_Midlet = this;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(MainCanvas.getInstance());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit(boolean unconditional) {
        destroyApp(unconditional);
        notifyDestroyed();
    }

    /**
     * Opens the address of the new version, then quits so that the phone can install it.
     */
    public void update() {
        try {
            platformRequest(GameState.updateUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        exit(true);
    }
}
