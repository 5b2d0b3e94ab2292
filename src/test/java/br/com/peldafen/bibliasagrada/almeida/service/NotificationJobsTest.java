/*
 * Robolectric tests for the app's notification paths: buttons on a test screen, Firebase messages
 * handled by MyFirebaseMessagingService, the tap target PrivacyPolicyActivity, the inactivity
 * reminder worker, and the JSON notification worker. Each test first grants the notification
 * permission and starts a local HTTP server with two PNGs. Which image a notification shows can
 * then be told by bitmap width: 200 for big.png, 48 for small.png, 96 for the bundled fallback.
 * Posting that happens in the background is awaited with TestSupport.waitUntil on the notification
 * count. tearDown stops the server and restores the default time zone that the inactivity checks
 * change.
 */
package br.com.peldafen.bibliasagrada.almeida.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.TestSupport;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.PrivacyPolicyActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.TestNotificationActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.WebViewActivity;
import br.com.peldafen.bibliasagrada.almeida.util.JsonNotificationWorker;
import br.com.peldafen.bibliasagrada.almeida.worker.NotifyInactivityWorker;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Milliseconds in one day.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private HttpServer server;
    /**
     * Captured when JUnit creates the test instance, before any test changes the zone, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetWorkManager();
        // Without this grant, posting would be refused on versions that require
        // POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // A 200x200 picture and a 48x48 one, told apart from the bundled 96x96 fallback by size.
        server = TestSupport.serve("/big.png", Files.readAllBytes(Paths.get("src/main/assets/coloring/circle.png")), 200);
        // Each request reads the file again, sends status 200 with the exact body length, and
        // closes the exchange so the client sees the end of the body.
        server.createContext("/small.png", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("src/main/res/drawable/small_icon.png"));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        // Stops the server with no grace delay.
        server.stop(0);
        TimeZone.setDefault(zone);
    }

    private Bitmap expandedImage(Notification notification) {
        // The expanded RemoteViews is inflated into real views, with a FrameLayout as parent, so
        // the bitmap actually set on the image view can be measured.
        ImageView image = notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.image_custom_notification);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Waits for a second notification and returns it. */
    private Notification secondAfter(Notification first) {
        TestSupport.waitUntil(() -> notifications.size() == 2);
        // The manager's list order is not relied on; the new notification is whichever entry is
        // not the first one, compared by identity.
        return notifications.getAllNotifications().get(0) == first
                ? notifications.getAllNotifications().get(1) : notifications.getAllNotifications().get(0);
    }

    private void receive(Bundle message) {
        // setupService creates the service and runs onCreate; the message is then handed straight
        // to onMessageReceived.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));
    }

    private static Bundle data(String... pairs) {
        Bundle bundle = new Bundle();
        // Arguments are read as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    @Test
    public void testScreenButtonsPostCustomNotificationsWithTheBundledImage() {
        TestNotificationActivity activity = Robolectric.buildActivity(TestNotificationActivity.class).setup().get();
        activity.findViewById(R.id.btn_daily_verse).performClick();
        TestSupport.waitUntil(() -> notifications.size() == 1);
        Notification one = notifications.getAllNotifications().get(0);
        assertEquals(R.layout.custom_notification_small, one.contentView.getLayoutId());
        assertEquals(R.layout.custom_notification, one.bigContentView.getLayoutId());
        // A width of 96 means the bundled fallback image was used.
        assertEquals(96, expandedImage(one).getWidth());

        activity.findViewById(R.id.btn_psalm).performClick();
        Notification two = secondAfter(one);
        assertEquals(R.layout.custom_notification_two_imagens, two.bigContentView.getLayoutId());
        assertEquals(96, expandedImage(two).getWidth());
    }

    @Test
    public void imageMessagesRunTheWorkerAndShowTheDownloadedImage() {
        // A one-image message is handled in the background, so the test waits for the post. A
        // width of 200 shows that the downloaded big.png was used.
        receive(data("type", "1image", "title", "Salmo 23", "text", "O Senhor é o meu pastor",
                "image1", TestSupport.urlOf(server, "/big.png")));
        TestSupport.waitUntil(() -> notifications.size() == 1);
        Notification one = notifications.getAllNotifications().get(0);
        assertEquals(R.layout.custom_notification, one.bigContentView.getLayoutId());
        assertEquals(200, expandedImage(one).getWidth());
        // Tapping the notification opens PrivacyPolicyActivity and carries the title along.
        Intent tap = shadowOf(one.contentIntent).getSavedIntent();
        assertEquals(PrivacyPolicyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Salmo 23", tap.getStringExtra("title"));

        receive(data("type", "2images", "title", "Dois", "image1", TestSupport.urlOf(server, "/big.png"),
                "image2", TestSupport.urlOf(server, "/small.png")));
        Notification two = secondAfter(one);
        assertEquals(R.layout.custom_notification_two_imagens, two.bigContentView.getLayoutId());
        // A width of 48 shows that the image view read by expandedImage holds image2 in the
        // two-image layout.
        assertEquals(48, expandedImage(two).getWidth());
    }

    @Test
    public void otherMessagesPostByTheirKind() {
        // A text-only message posts at once, so no wait is needed.
        receive(data("type", "text-only", "title", "Versículo", "text", "Porque Deus amou o mundo"));
        assertEquals(1, notifications.size());
        Notification text = notifications.getAllNotifications().get(0);
        assertEquals("Versículo", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Porque Deus amou o mundo", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        receive(data("type", "unknown", "url", "https://example.org/page"));
        // An unknown type carrying only data posts nothing, so the count stays 1.
        assertEquals(1, notifications.size());

        // With the Firebase notification keys added, the message does post, and its tap intent
        // carries the url extra.
        receive(data("type", "unknown", "url", "https://example.org/page",
                "gcm.n.e", "1", "gcm.n.title", "Aviso", "gcm.n.body", "Nova página"));
        Notification payload = notifications.getNotification(0);
        assertNotNull(payload);
        assertEquals("Aviso", payload.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://example.org/page", shadowOf(payload.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void aTapOpensTheWebPageOrTheDashboardWithTheExtras() {
        // With a url, the screen forwards to WebViewActivity, renames url and title to WEBVIEW_URL
        // and WEBVIEW_TITLE, passes book along, and finishes itself.
        Intent withUrl = new Intent(app, PrivacyPolicyActivity.class).putExtra("url", "https://example.org/p").putExtra("title", "Página").putExtra("book", "João");
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, withUrl).create().get();
        Intent next = shadowOf(policy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/p", next.getStringExtra("WEBVIEW_URL"));
        assertEquals("Página", next.getStringExtra("WEBVIEW_TITLE"));
        assertEquals("João", next.getStringExtra("book"));
        assertEquals(true, policy.isFinishing());

        // Without a url, it goes to the dashboard with the book extra.
        Intent withoutUrl = new Intent(app, PrivacyPolicyActivity.class).putExtra("book", "Salmos");
        policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, withoutUrl).create().get();
        next = shadowOf(policy).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Salmos", next.getStringExtra("book"));
    }

    private void runInactivityCheck(long sinceLastAccess, int localHour) throws Exception {
        // Finds a whole-hour UTC offset in -12..11 that makes the current local hour equal
        // localHour. Example: at 15 UTC with localHour 12, floorMod(12-15+12,24)=9, and 9-12=-3,
        // so UTC-3 reads 12.
        int offset = Math.floorMod(localHour - Instant.now().atZone(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "test"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LAST_USER_ACCESS_TIME", System.currentTimeMillis() - sinceLastAccess).commit();
        TestSupport.runWork(app, new OneTimeWorkRequest.Builder(NotifyInactivityWorker.class).build());
    }

    @Test
    public void inactivityRemindersPostOnlyInTheirWindows() throws Exception {
        // At 5 days nothing posts. At 7 days plus an hour, nothing posts at hour 23 but one posts
        // at noon under id 7 with default priority. At 14 days plus an hour, a high-priority one
        // posts under id 14, for two in all.
        runInactivityCheck(5 * DAY_MS, 12);
        assertEquals(0, notifications.size());
        runInactivityCheck(7 * DAY_MS + 3600000, 23);
        assertEquals(0, notifications.size());
        runInactivityCheck(7 * DAY_MS + 3600000, 12);
        assertEquals(Notification.PRIORITY_DEFAULT, notifications.getNotification(7).priority);
        runInactivityCheck(14 * DAY_MS + 3600000, 12);
        assertEquals(Notification.PRIORITY_HIGH, notifications.getNotification(14).priority);
        assertEquals(2, notifications.size());
    }

    private WorkInfo runJsonJob(String url) throws Exception {
        // Putting null removes the key, so the first run below has no URL at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(JsonNotificationWorker.KEY_URL, url).commit();
        return TestSupport.runWork(app, new OneTimeWorkRequest.Builder(JsonNotificationWorker.class).build());
    }

    @Test
    public void jsonJobPostsTheFetchedNotification() throws Exception {
        // With no URL stored, the job still ends as SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, runJsonJob(null).getState());

        // The fetched JSON uses the same keys as a push message's data.
        String json = "{\"type\":\"1image\",\"title\":\"Do servidor\",\"text\":\"Texto\",\"image1\":\""
                + TestSupport.urlOf(server, "/big.png") + "\"}";
        server.createContext("/notification.json", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        assertEquals(WorkInfo.State.SUCCEEDED, runJsonJob(TestSupport.urlOf(server, "/notification.json")).getState());
        TestSupport.waitUntil(() -> notifications.size() == 1);
        assertEquals(200, expandedImage(notifications.getAllNotifications().get(0)).getWidth());
        assertEquals("Do servidor", shadowOf(notifications.getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getStringExtra("title"));

        // big.png is not JSON, so the job fails and the count stays at 1.
        assertEquals(WorkInfo.State.FAILED, runJsonJob(TestSupport.urlOf(server, "/big.png")).getState());
        assertEquals(1, notifications.size());
    }
}
