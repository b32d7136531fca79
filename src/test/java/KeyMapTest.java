/*
 * Drives the key-setting screen by taps and key presses and checks the key table, what KeyMapStore
 * saves and reloads, and that a new refresh key reaches the browser. Commands are built here and
 * passed straight to commandAction.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyMapTest {
    // made after the emulator starts in start(), as a Command needs its device
    private final Command ok = new Command("ok", Command.OK, 1);
    private final Command help = new Command("help", Command.HELP, 1);
    private final Command cancel = new Command("cancel", Command.CANCEL, 2);

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void defaults() {
        MenuCanvas.resetMenu();
    }

    // the browser's command, as the emulator hands it on
    private static MenuCanvas openScreen() throws Exception {
        Phone.await(() -> Phone.current() == WebClient.browser);
        WebClient.browser.commandAction(new Command(WebClient.texts[12], Command.SCREEN, 1), WebClient.browser);
        Phone.await(() -> Phone.current() instanceof MenuCanvas);
        return (MenuCanvas) Phone.current();
    }

    /**
     * The tests take each row to be one font line plus one pixel tall, so row n is tapped at n
     * times this plus one.
     */
    private static int rowHeight() {
        return Fonts.lineHeight(WebClient.browser.fontIndex) + 1;
    }

    @Test
    public void swapSavesAndRefreshesCancelDropsHelpRestores() throws Exception {
        MenuCanvas screen = openScreen();
        // Selects row 10 and gives it '0'; after OK and a reload, '0' gives 42 and '*' gives 48,
        // so the two keys traded rows.
        screen.pointerReleased(1, 10 * rowHeight() + 1);
        screen.keyPressed('0');
        screen.commandAction(ok, screen);
        Phone.await(() -> Phone.current() instanceof Alert);
        assertEquals(WebClient.messages[3], ((Alert) Phone.current()).getString());
        assertArrayEquals(new char[]{'0'}, MenuCanvas.lookupKeyChars((short) 14));
        KeyMapStore.load();
        assertEquals(42, MenuCanvas.findCode('0', false));
        assertEquals(48, MenuCanvas.findCode('*', false));
        int requests = Phone.requests;
        WebClient.browser.keyPressed('0');
        // The refresh runs on its own thread, so this waits for exactly one more request and the
        // load phase back at 0.
        Phone.await(() -> Phone.requests == requests + 1 && Session.mode == 0);

        screen = openScreen();
        screen.pointerReleased(1, 1);
        screen.keyPressed('0');
        // The change shows in the table before OK; cancel must put the saved key back.
        assertEquals(48, MenuCanvas.findCode('0', false));
        screen.commandAction(cancel, screen);
        assertEquals(42, MenuCanvas.findCode('0', false));
        Phone.await(() -> Phone.current() == WebClient.browser);

        screen = openScreen();
        // After help, the stored table must again give 42 for '*', the starting key.
        screen.commandAction(help, screen);
        KeyMapStore.load();
        assertEquals(42, MenuCanvas.findCode('*', false));
        screen.commandAction(cancel, screen);
    }

    @Test
    public void keyTableAnswers() {
        assertEquals(42, MenuCanvas.findCode('*', false));
        // A prefixed key, an unknown key and an unknown action each get their own answer, and a
        // prefixed key's chars list '#' first.
        assertEquals(-1001, MenuCanvas.findCode('0', true));
        assertEquals(-9999, MenuCanvas.findCode('c', false));
        assertEquals("刷新", MenuCanvas.labelForCode((short) '*'));
        assertNull(MenuCanvas.labelForCode((short) 'c'));
        assertArrayEquals(new char[]{'#', '0'}, MenuCanvas.lookupKeyChars((short) 2));
        assertNull(MenuCanvas.lookupKeyChars((short) 999));
        assertNull(MenuCanvas.lookupKeyChars((short) 33));
    }

    @Test
    public void tapBelowTheLastRowKeepsTheSelection() throws Exception {
        MenuCanvas screen = openScreen();
        screen.pointerReleased(1, 10 * rowHeight() + 1);
        // A tap far below the last row must leave row 10 selected, so '0' still lands on it.
        screen.pointerReleased(1, 100 * rowHeight());
        screen.keyPressed('0');
        assertEquals(42, MenuCanvas.findCode('0', false));
        screen.commandAction(cancel, screen);
    }
}
