import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the shared string tables and the browser screen, which is made on the first
 * start and shown again on later ones.
 */
public final class WebClient extends MIDlet {
    public static String[] texts;
    public static String[] commandLabels;
    public static String[] messages;
    public static BrowserView browser = null;

    // Slots that nothing reads stay null.
    static {
        // Each array is sized to its highest index read plus one.
        texts = new String[15];
        // Used as the browser's command label, the hint prefix and the byte-count suffix.
        texts[12] = "按键设置";
        texts[13] = "刷新:";
        texts[14] = "字节";
        commandLabels = new String[8];
        commandLabels[2] = "确定";
        commandLabels[7] = "取消";
        messages = new String[5];
        messages[0] = "恢复默认";
        messages[1] = "无法连接";
        messages[2] = "服务器返回 ";
        messages[3] = "按键设置已保存";
        messages[4] = "没有主页地址";
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        // startApp runs again after a pause. Reusing the view keeps a second session, timer task
        // and first load from starting.
        if (browser == null) {
            // getAppProperty gives null when the JAD has no Home-Page.
            browser = new BrowserView(display, new Config(this.getAppProperty("Home-Page")));
        }
        display.setCurrent(browser);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
