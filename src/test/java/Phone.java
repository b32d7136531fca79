/*
 * Serves one page over HTTP whose body and status tests can change, launches WebClient in a
 * headless MicroEmulator, and lets tests read the current screen and poll for conditions. body,
 * status and requests are volatile because the server's handler thread and the test threads both
 * touch them.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.sun.net.httpserver.HttpServer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: once per JVM, a page server on loopback and WebClient started as the emulator
 * starts it, with Home-Page from a JAD written here.
 */
final class Phone {
    static volatile String body = "第一页\nline two";
    static volatile int status = 200;
    static volatile int requests = 0;
    private static HttpServer server = null;

    static synchronized void start() throws Exception {
        // Later calls return at once, so every test class can call start() and share one emulator
        // and server.
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which then goes into the JAD's Home-Page.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            requests++;
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        File jad = File.createTempFile("WebClient", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("MIDlet-1: WebClient,,WebClient\nHome-Page: http://127.0.0.1:" + server.getAddress().getPort() + "/page.txt\n");
        writer.close();
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad.getPath(), "WebClient"});
        // Returns only after the first page load, which the browser starts on its own, has
        // finished.
        await(() -> WebClient.browser != null && WebClient.browser.session.text != null && Session.mode == 0);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms and fails with an AssertionError after 10 seconds.
     */
    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
