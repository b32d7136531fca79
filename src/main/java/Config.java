/**
 * The browser's settings: the home page address (the JAD's Home-Page) and the level that PollTask
 * passes on.
 */
public final class Config {
    /**
     * Null when the JAD has no Home-Page; Session then shows messages[4].
     */
    public String homePage = null;
    public int level = 0;

    public Config(String homePage) {
        this.homePage = homePage;
    }
}
