/*
 * Runs page loads against Phone's local server and checks the text, bar position and byte count
 * they leave, how PollTask moves the bar, and what a refresh does while busy. Tests that change
 * the server put it back and reload, so later tests see the first page.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Presses '*', the starting refresh key, and waits for the wanted text with the load phase
     * back at 0.
     */
    private static void refresh(String expected) throws Exception {
        WebClient.browser.keyPressed('*');
        Phone.await(() -> expected.equals(WebClient.browser.session.text) && Session.mode == 0);
    }

    @Test
    public void pageLoadsAtStartAndTheRefreshKeyReloadsIt() throws Exception {
        BrowserView view = WebClient.browser;
        assertEquals(Phone.body, view.session.text);
        assertEquals(200, view.position);
        // The byte count is the UTF-8 length, not the char count, as the first page is non-ASCII;
        // 'second page' is 11 bytes.
        assertEquals(Phone.body.getBytes("UTF-8").length, view.extent);
        int requests = Phone.requests;
        String first = Phone.body;
        Phone.body = "second page";
        try {
            refresh("second page");
            assertEquals(requests + 1, Phone.requests);
            assertEquals(200, view.position);
            assertEquals(11, view.extent);
        } finally {
            Phone.body = first;
            refresh(first);
        }
    }

    @Test
    public void statusOtherThan200ShowsTheStatus() throws Exception {
        Phone.status = 404;
        try {
            refresh(WebClient.messages[2] + 404);
            // The handles must be unbound after the load, even on a non-200 answer.
            assertFalse(WebClient.browser.session.isConnected());
        } finally {
            Phone.status = 200;
            refresh(Phone.body);
        }
    }

    @Test
    public void pollTaskMovesTheBarByItsRules() throws Exception {
        final Session session = WebClient.browser.session;
        final BrowserView view = WebClient.browser;
        final int[] seen = new int[9];
        // run on the session's own timer thread, so its own ticks can't interleave
        TimerTask checks = new TimerTask() {
            public void run() {
                PollTask task = new PollTask(session);
                // A handle on no connection makes the session count as connected without any
                // network.
                session.controller.bind(new Handle(null), null);
                Session.setMode((byte) 1);
                view.position = 76;
                task.run();
                task.run();
                seen[0] = view.position;
                task.run();
                seen[1] = view.position;
                task.run();
                task.run();
                task.run();
                seen[2] = view.position;
                Session.setMode((byte) 2);
                task.run();
                seen[3] = view.position;
                view.position = 195;
                task.run();
                seen[4] = view.position;
                view.position = 200;
                task.run();
                seen[5] = view.position;
                view.position = 0;
                session.lock = new Object();
                task.run();
                seen[6] = view.position;
                session.lock = null;
                session.controller.bind(null, null);
                task.run();
                seen[7] = view.position;
                // Puts the view back as a finished load leaves it, then signals done through
                // seen[8].
                Session.setMode((byte) 0);
                view.position = 200;
                seen[8] = 1;
            }
        };
        Session.timer.schedule(checks, 0);
        Phone.await(() -> seen[8] == 1);
        // Phase 1: two ticks leave 76, the third gives 79, three more end at 80; one phase-2 tick
        // gives 83; 195 becomes 196, 200 stays; with a lock set, or no handle bound, 0 stays.
        assertArrayEquals(new int[]{76, 79, 80, 83, 196, 200, 0, 0, 1}, seen);
    }

    @Test
    public void refreshWhenNotReadyOnlyRecordsTheTime() throws Exception {
        int requests = Phone.requests;
        long now = System.currentTimeMillis();
        // Phase 1 makes the browser not ready; run() is called directly so the check happens in
        // this thread.
        Session.setMode((byte) 1);
        new RefreshWorker(WebClient.browser.session).run();
        assertTrue(Session.touchedAt >= now);
        // Expects the phase put back to 0 and no request sent.
        assertEquals(0, Session.mode);
        assertEquals(requests, Phone.requests);
    }
}
