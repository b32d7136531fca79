/*
 * Checks that launching under the emulator leaves the browser as the current screen.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheBrowser() throws Exception {
        Phone.start();
        Phone.await(() -> Phone.current() == WebClient.browser);
        assertSame(WebClient.browser, Phone.current());
    }
}
