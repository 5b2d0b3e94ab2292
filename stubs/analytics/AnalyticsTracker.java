// Stand-in for the app's analytics service, which is not rebuilt here: it records and sends
// nothing.
package analytics;

public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String screenName) {
    }
}
