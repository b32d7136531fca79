/**
 * Calls Session.refreshAll when Session.isReady is true, otherwise Session.touch with the current
 * time; Session.setMode(0) runs in finally, even after a swallowed throwable.
 */
final class RefreshWorker extends Thread {
    private final Session session;

    RefreshWorker(Session session) {
        this.session = session;
    }

    public final void run() {
        try {
            if (Session.isReady()) {
                Session.refreshAll();
            } else {
                Session.touch(System.currentTimeMillis());
            }
        } catch (Throwable ignored) {
        } finally {
            Session.setMode((byte) 0);
        }
    }
}
