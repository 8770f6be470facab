package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;

/**
 * Runs each test inside MicroEmulator's headless phone: the game's MIDlet is started once per
 * JVM, and the test method runs on a copy of its class loaded by the MIDlet's class loader, so
 * that it sees the game's own singletons and the phone's resources as the game does.
 */
public class Phone extends BlockJUnit4ClassRunner {
    /**
     * Set once by start() and shared by every test class run in this JVM; it stays null until the
     * MIDlet has put something on the display.
     */
    private static ClassLoader loader;

    public Phone(Class<?> type) throws InitializationError {
        super(type);
    }

    /**
     * Synchronized so that two runners starting at once launch only one phone. The wait below is
     * at most 600 × 100 ms = 60 s.
     */
    private static synchronized ClassLoader start() throws Exception {
        if (loader == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--quiet", "--rms", "memory", "work.main.MyMidlet"});
                }
            });
            // A daemon thread, so the headless phone never keeps the JVM alive once the tests end.
            host.setDaemon(true);
            host.start();
            // Started once the MIDlet's startApp has put the game's canvas on the display.
            for (int i = 0; i < 600 && (MIDletBridge.getCurrentMIDlet() == null
                    || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null); i++) {
                // The headless phone now and then loses the MIDlet's first setCurrent: after 5 s
                // the game's canvas, by then made, is put on the display again.
                if (i == 50 && MIDletBridge.getCurrentMIDlet() != null)
                    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent((Displayable) MIDletBridge
                            .getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed.MainCanvas")
                            .getMethod("getInstance").invoke(null));
                Thread.sleep(100);
            }
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            // The loop can also end by running out of tries, so the start is checked again here.
            if (midlet == null || Display.getDisplay(midlet).getCurrent() == null)
                throw new AssertionError("the MIDlet did not start");
            loader = midlet.getClass().getClassLoader();
        }
        return loader;
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                // The test class is loaded again through the MIDlet's loader so that its
                // references to game classes reach the running game's classes and statics.
                Class<?> type = start().loadClass(method.getDeclaringClass().getName());
                try {
                    // getMethod(name) finds only a public method with no parameters, and
                    // newInstance needs a public no-argument constructor.
                    type.getMethod(method.getName()).invoke(type.newInstance());
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so JUnit reports the test's own failure.
                    throw e.getCause();
                }
            }
        };
    }

    /** Waits up to 20 s for the screen with this key to be on top of the stack. */
    static GameScreen waitFor(int key) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (ScreenManager.getInstance().getTopScreenId() == key)
                return ScreenManager.getInstance().findScreen(key);
            Thread.sleep(100);
        }
        // The message names the screen actually on top, to show where the game stopped.
        throw new AssertionError("screen " + key + " not reached; top is "
                + ScreenManager.getInstance().getTopScreenId());
    }
}
