/*
 * Hosts one mindmantoc applet in a Frame that is never shown, acting as both its stub and its
 * context. The constructor hands over the document base and parameters, runs init and start on the
 * AWT event thread, waits for the images the applet requested through getImage, then paints once.
 * Tests then call mouse, which dispatches an event and repaints into an offscreen image, and read
 * the status texts and opened documents the host records in its two lists.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Test host: does for the applet what javaws does, and records what the applet asks it to show.
 */
public class TestHost implements AppletStub, AppletContext {

    static final int WIDTH = 300, HEIGHT = 400;

    final mindmantoc applet = new mindmantoc();
    final List<String> status = new ArrayList<>();
    final List<String> shown = new ArrayList<>();
    private final URL base;
    private final Map<String, String> params = new HashMap<>();
    /**
     * Declared after applet because field initialisers run in order; placed earlier, it would be
     * built while applet is still null.
     */
    private final MediaTracker tracker = new MediaTracker(applet);

    /** Starts the applet with the folder as document base and the parameters as name, value pairs. */
    TestHost(File documentBase, String... nameValue) throws Exception {
        base = documentBase.toURI().toURL();
        // Parameters come as name, value pairs: an odd count makes nameValue[i + 1] read past the
        // end and throw, and a repeated name keeps its last value.
        for (int i = 0; i < nameValue.length; i += 2) {
            params.put(nameValue[i], nameValue[i + 1]);
        }
        applet.setStub(this);
        applet.setSize(WIDTH, HEIGHT);
        Frame frame = new Frame();
        frame.add(applet);
        onEventThread(() -> {
            frame.addNotify();
            applet.init();
            applet.start();
        });
        // Waits up to 5 seconds for every image queued by getImage during init, so the first paint
        // draws loaded icons; the result of the wait is ignored.
        tracker.waitForAll(5000);
        paint();
    }

    /** Runs on AWT's event thread, where the host's own repaints run too, and waits for it. */
    static void onEventThread(Runnable work) {
        try {
            // invokeAndWait blocks until the work has run, and any failure inside it is rethrown
            // unchecked so it fails the calling test; it cannot be used from the event thread
            // itself.
            EventQueue.invokeAndWait(work);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    BufferedImage paint() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        onEventThread(() -> {
            Graphics g = image.getGraphics();
            applet.paint(g);
            g.dispose();
        });
        return image;
    }

    /** Delivers a mouse event as AWT does, then paints, as the host does after the applet's repaint. */
    void mouse(int id, int x, int y) {
        // A single left-button press with no modifiers and a click count of 1; because
        // dispatchEvent runs on the event thread, the applet's handlers finish before the repaint
        // below.
        onEventThread(() -> applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y,
                1, false, MouseEvent.BUTTON1)));
        paint();
    }

    @Override public boolean isActive() { return true; }
    @Override public URL getDocumentBase() { return base; }
    @Override public URL getCodeBase() { return base; }
    @Override public String getParameter(String name) { return params.get(name); }
    @Override public AppletContext getAppletContext() { return this; }
    @Override public void appletResize(int width, int height) { }

    @Override public AudioClip getAudioClip(URL url) { return null; }
    @Override public Applet getApplet(String name) { return null; }
    @Override public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    @Override public void showDocument(URL url) { showDocument(url, "_self"); }
    @Override public void showDocument(URL url, String target) { shown.add(url + " " + target); }
    @Override public void showStatus(String text) { status.add(text); }
    @Override public void setStream(String key, InputStream stream) { }
    @Override public InputStream getStream(String key) { return null; }
    @Override public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

    @Override public Image getImage(URL url) {
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        // Every image goes under id 0, so the constructor's waitForAll covers it.
        tracker.addImage(image, 0);
        return image;
    }
}
