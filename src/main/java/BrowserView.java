import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The browser's main screen: the address, the progress bar, the page text and, at the bottom,
 * the refresh key and the byte count. Its command opens the key-setting screen.
 */
public final class BrowserView extends Canvas implements CommandListener {
    // The view being made: the key table is first built before WebClient.browser is set.
    private static BrowserView screen = null;

    public int fontIndex = 1;
    // The progress bar shows position out of 200; extent is the byte count of the page.
    public int position = 0;
    public int extent = 0;
    Session session = null;
    private Display display;
    private Config config;
    private CanvasPainter painter = new CanvasPainter(null);
    private String hint = "";
    private boolean prefixPending = false;

    public BrowserView(Display display, Config config) {
        this.display = display;
        this.config = config;
        // Set before reloadKeyMap below, which builds the key table while WebClient.browser is
        // still null.
        screen = this;
        this.addCommand(new Command(WebClient.texts[12], Command.SCREEN, 1));
        this.setCommandListener(this);
        this.reloadKeyMap();
        // The session is made after the key table and starts ticking at once. The worker below
        // runs the first load at start.
        this.session = new Session(this, config);
        new RefreshWorker(this.session).start();
    }

    /**
     * Needs a view to have been made, as screen is null until then.
     */
    public static boolean supportsLandscape() {
        return screen.getWidth() > screen.getHeight();
    }

    public void showMessage(String text, Displayable next) {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        // The host's default keeps an Alert until it is dismissed; the message goes on by itself.
        alert.setTimeout(1500);
        this.display.setCurrent(alert, next);
    }

    /**
     * Loads the saved keys and shows the key of the refresh row (action 14), nothing when it has
     * none.
     */
    public void reloadKeyMap() {
        KeyMapStore.load();
        char[] chars = MenuCanvas.lookupKeyChars((short) 14);
        this.hint = chars != null ? WebClient.texts[13] + new String(chars) : "";
        this.repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        this.display.setCurrent(new MenuCanvas(this.display, this));
    }

    /**
     * '#' arms the prefix for the next key, as on the key-setting screen; only the refresh action
     * (42) is acted on here.
     */
    protected void keyPressed(int keyCode) {
        // A second '#' while the prefix is armed is looked up as a prefixed '#'.
        if (!this.prefixPending && keyCode == Canvas.KEY_POUND) {
            this.prefixPending = true;
            return;
        }
        boolean prefixed = this.prefixPending;
        this.prefixPending = false;
        if (MenuCanvas.findCode(keyCode, prefixed) == 42) {
            // Each refresh gets its own thread. When Session is not ready, the worker only records
            // the time and loads nothing.
            new RefreshWorker(this.session).start();
        }
    }

    protected void paint(Graphics graphics) {
        this.painter.setGraphics(graphics);
        int width = this.getWidth();
        int height = this.getHeight();
        int lineHeight = Fonts.lineHeight(this.fontIndex);
        this.painter.setFontSize(this.fontIndex);
        this.painter.setColor(0xeef4f8);
        this.painter.fillRect(0, 0, width, height);
        this.painter.setColor(0x2f63d8);
        // The title bar is one text line plus 2 pixels.
        this.painter.fillRect(0, 0, width, lineHeight + 2);
        this.painter.setColor(0xffffff);
        // Alignment 2 centres the address, or starts it at the left edge when it is wider than the
        // bar.
        this.painter.drawAlignedText(this.config.homePage != null ? this.config.homePage : "", 0, 1, width, lineHeight, 2, 2);
        this.painter.setColor(0x2a303f);
        // Position is out of 200. For example, width 240 at position 100 fills 120 pixels, and 200
        // fills the whole width.
        this.painter.fillRect(0, lineHeight + 2, width * this.position / 200, 2);
        // Text starts below the title bar, the 2-pixel progress bar and a 2-pixel gap.
        int y = lineHeight + 6;
        String text = this.session.text;
        int start = 0;
        // Stops one line early to keep the last line for the hint. Null text draws nothing. Empty
        // text, or a trailing '\n', draws one empty line.
        while (text != null && start <= text.length() && y + lineHeight <= height - lineHeight) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            this.painter.drawText(text.substring(start, end), 2, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
            // Steps past the '\n'. After the last line, start is length + 1, which ends the loop.
            start = end + 1;
        }
        this.painter.drawText(this.hint, 2, height - lineHeight, Graphics.TOP | Graphics.LEFT);
        this.painter.drawAlignedText(this.extent + WebClient.texts[14], 0, height - lineHeight, width - 2, lineHeight, 3, 1);
    }
}
