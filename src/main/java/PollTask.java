/*
 * TimerTask that moves a Session's progress position forward by 3 on each effective tick. It does
 * nothing unless the target is a Session with no lock held that is connected and has a view. In
 * modes 1 and 5 it acts only on every third tick. Mode 1 caps the position at 80, and modes 2 and
 * 3 cap it at 196, with mode 2 stopping once the position reaches 200. The result is passed to
 * advance with a total of 200, the settings level (or -1) and the view extent.
 */
import java.util.TimerTask;

final class PollTask extends TimerTask {
    private Object target = null;
    private byte pendingFlag = 0;
    private int tickCount = 0;

    public PollTask(Object target) {
        this.target = target;
    }

    public final void run() {
        try {
            // The counter is not touched on these early returns, so only unlocked runs count
            // toward the three-tick gate.
            if (!(this.target instanceof Session)) {
                return;
            }
            Session session = (Session) this.target;
            if (session.lock != null) {
                return;
            }
            this.tickCount++;
            if (this.tickCount < 3 && (session.mode == 1 || session.mode == 5)) {
                return;
            }
            this.tickCount = 0;
            if (!session.isConnected() || session.view == null) {
                return;
            }
            int position = session.view.position;
            switch (session.mode) {
                case 1:
                    position = Math.min(position + 3, 80);
                    break;
                case 2:
                    if (position == 200) {
                        return;
                    }
                    position = Math.min(position + 3, 196);
                    break;
                case 3:
                    position = Math.min(position + 3, 196);
                    break;
                default:
                    break;
            }
            session.advance(position, 200, session.settings != null ? session.settings.level : -1, session.view.extent);
        } catch (Throwable ignored) {
        }
    }
}
