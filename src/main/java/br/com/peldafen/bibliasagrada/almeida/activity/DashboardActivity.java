/*
 * Sets up the home screen and the app's recurring work. onCreate saves a default translation if
 * none is chosen and wires the buttons through NavigationHelper. It then enqueues the hourly
 * inactivity check and the 24-hour JSON notification job, hands start-up to the topic, review and
 * update helpers, and keeps the updater. The updater then receives activity results and is
 * unregistered in onDestroy, and onResume records the time of each visit.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.util.InAppReviewHelper;
import br.com.peldafen.bibliasagrada.almeida.util.InAppUpdater;
import br.com.peldafen.bibliasagrada.almeida.util.JsonNotificationScheduler;
import br.com.peldafen.bibliasagrada.almeida.util.LanguageTopicHelper;
import br.com.peldafen.bibliasagrada.almeida.worker.NotifyInactivityWorker;
import helpers.NavigationHelper;

/**
 * The home screen, and the start of the app's background jobs.
 */
public class DashboardActivity extends BaseActivity {

    /**
     * Unique work name, so repeated launches refer to one periodic job rather than adding another.
     */
    public static final String INACTIVITY_WORK = "inactivity-reminder";
    /** NotifyInactivityWorker posts only from 08:00 to 22:00, so it runs hourly to meet each window. */
    private static final int INACTIVITY_CHECK_HOURS = 1;
    private static final int JSON_NOTIFICATION_HOURS = 24;
    private static final int REVIEW_MIN_LAUNCHES = 3;

    private InAppUpdater inAppUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // When no translation is saved, such as on first run, the first entry of
        // translation_initials becomes the choice.
        if (getSPUtil().getString("TRANSLATION_INITIALS", null) == null) {
            getSPUtil().putString("TRANSLATION_INITIALS", getResources().getStringArray(R.array.translation_initials)[0]);
        }

        findViewById(R.id.button_search_favorites).setOnClickListener(v -> NavigationHelper.callActivity(this, SearchFavoritesActivity.class));
        findViewById(R.id.button_search_marks).setOnClickListener(v -> NavigationHelper.callActivity(this, SearchMarksActivity.class));
        findViewById(R.id.button_game_gallery).setOnClickListener(v -> NavigationHelper.callActivity(this, GameGalleryActivity.class));
        findViewById(R.id.button_test_notification).setOnClickListener(v -> NavigationHelper.callActivity(this, TestNotificationActivity.class));

        scheduleInactivityReminders();
        JsonNotificationScheduler.scheduleJsonNotifications(this, JSON_NOTIFICATION_HOURS);
        LanguageTopicHelper.subscribeToTopic(this);
        InAppReviewHelper.maybeRequestReview(this, REVIEW_MIN_LAUNCHES);
        // Created last in onCreate; onActivityResult and onDestroy both use it without a null
        // check.
        inAppUpdater = new InAppUpdater(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored in the default shared preferences as epoch ms. It is refreshed on every return to
        // this screen, not only on launch.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("LAST_USER_ACCESS_TIME", System.currentTimeMillis()).apply();
    }

    private void scheduleInactivityReminders() {
        // Notification channels exist only from Android 8.0 (API 26). Creating one again with the
        // same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("inactivity_channel",
                    getString(R.string.inactivity_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotifyInactivityWorker.class,
                INACTIVITY_CHECK_HOURS, TimeUnit.HOURS).build();
        // KEEP leaves an already scheduled job and its timing untouched, so opening the dashboard
        // again does not restart the hourly cycle.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(INACTIVITY_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inAppUpdater.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        inAppUpdater.unregisterListener();
        super.onDestroy();
    }
}
