package work.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameManager;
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
        // What 版本更新, 游戏社区 and 退出游戏 open: pages of this build's server (connect_b.o), as its descriptor would name them.
        GameState.title = GameManager.readServerAddress("http://", true) + "/";
        // Built from title, so it is the server address followed by "update".
        GameState.updateUrl = GameState.title + "update";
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
            // A failed request is only printed, and the MIDlet quits either way.
            platformRequest(GameState.updateUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        exit(true);
    }
}
