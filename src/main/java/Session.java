import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One browser page: loads its address over HTTP into text while PollTask moves the view's
 * progress bar.
 */
public final class Session {
    /**
     * The load phase, one for the whole browser: 0 idle, 1 from opening the connection until the
     * response starts, 2 while the body is read.
     */
    public static byte mode = 0;
    // The time of the last refresh that found the browser not ready.
    public static long touchedAt = 0;
    // One timer thread runs the progress ticks of every session.
    static final Timer timer = new Timer();
    /**
     * Sessions are added and never removed.
     */
    private static Vector sessions = new Vector();

    public Object lock = null;
    public BrowserView view = null;
    public Config settings = null;
    public Controller controller = null;
    public String text = null;

    public Session(BrowserView view, Config settings) {
        this.view = view;
        this.settings = settings;
        this.controller = new Controller(view, settings);
        sessions.addElement(this);
        // Ticks every 100 ms, starting 100 ms after creation, on the shared timer. Nothing cancels
        // it.
        timer.schedule(new PollTask(this), 100, 100);
    }

    public static void setMode(byte value) {
        mode = value;
    }

    public static void touch(long time) {
        touchedAt = time;
    }

    /**
     * Ready only when a session exists and no load is running.
     */
    public static boolean isReady() {
        return sessions.size() > 0 && mode == 0;
    }

    /**
     * Loads every session in turn, in the calling thread.
     */
    public static void refreshAll() {
        // Loads one after another. Each load blocks this thread until its response is read.
        for (int i = 0; i < sessions.size(); i++) {
            ((Session) sessions.elementAt(i)).load();
        }
    }

    public boolean isConnected() {
        return this.controller.inputHandle != null;
    }

    public void advance(int position, int total, int level, int extent) {
        this.view.position = position;
        this.view.extent = extent;
        this.view.repaint();
    }

    /**
     * A GET sends nothing, so only the input handle is bound; the handles are cleared and the
     * connection closed whatever happens.
     */
    private void load() {
        // Set before the null check, so every call marks a load in progress.
        mode = 1;
        // The bar and byte count start over for each load.
        this.view.position = 0;
        this.view.extent = 0;
        HttpConnection connection = null;
        try {
            if (this.settings.homePage == null) {
                this.text = WebClient.messages[4];
                // The return still runs the finally block, which repaints with the message.
                return;
            }
            connection = (HttpConnection) Connector.open(this.settings.homePage);
            this.controller.bind(new Handle(connection), null);
            // Sends the GET request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                // For example, status 404 shows messages[2] followed by "404".
                this.text = WebClient.messages[2] + status;
                return;
            }
            // The body phase begins only after a 200.
            mode = 2;
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
                // Counts bytes, not chars. "第一页" adds 9 because each char is 3 bytes in UTF-8.
                this.view.extent += count;
            }
            in.close();
            // Decoded only once the whole body is in, so a multibyte char split across reads stays
            // intact.
            this.text = new String(body.toByteArray(), "UTF-8");
            // The bar is filled to 200 only on a successful read.
            this.advance(200, 200, this.settings.level, this.view.extent);
        } catch (IOException e) {
            this.text = WebClient.messages[1];
        } finally {
            // Unbound before the connection is closed, on every path.
            this.controller.bind(null, null);
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                // Already closed.
            }
            this.view.repaint();
        }
    }
}
