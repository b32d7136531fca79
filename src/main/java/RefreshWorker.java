/**
 * Background refresh: refreshes everything when ready, or else just records the current time.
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
            return;
        } catch (Throwable ignored) {
            return;
        } finally {
            Session.setMode((byte) 0);
        }
    }
}
