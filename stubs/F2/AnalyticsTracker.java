package F2;

/**
 * Stand-in for the app's analytics service, which is not rebuilt here: it sends nothing and
 * keeps only the last screen name it was given.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private String lastScreen;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String screenName) {
        lastScreen = screenName;
    }

    public String getLastScreen() {
        return lastScreen;
    }
}
