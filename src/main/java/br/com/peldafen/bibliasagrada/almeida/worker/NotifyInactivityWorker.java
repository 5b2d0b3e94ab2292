/*
 * Runs as a WorkManager job that reminds an inactive user to come back. It reads
 * LAST_USER_ACCESS_TIME from the default SharedPreferences. Only between 08:00 and 21:59 local
 * time, it posts a notification when the time since that access falls inside the one-day window
 * that starts at 3, 7, 14 or 30 days. The notification opens PrivacyPolicyActivity in a fresh task
 * and uses the day count as its id. Every return reports success, whether or not a notification
 * was shown.
 */
package br.com.peldafen.bibliasagrada.almeida.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.PrivacyPolicyActivity;

import java.util.Calendar;

public class NotifyInactivityWorker extends Worker {
    /**
     * Each entry starts a one-day window. The windows do not overlap, so a run sends at most one
     * notification.
     */
    private static final long[] reminderDays = {3, 7, 14, 30};

    public NotifyInactivityWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        Calendar now = Calendar.getInstance();
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        // Outside 08:00 to 21:59, the run ends at once. A reminder is sent only if some run falls
        // inside both the allowed hours and a day window.
        if (nowHour < 8 || nowHour >= 22) {
            return Result.success();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastAccessTime = prefs.getLong("LAST_USER_ACCESS_TIME", 0);
        long nowMillis = System.currentTimeMillis();
        // 0 means no access time has been stored, so nothing is sent.
        if (lastAccessTime == 0) return Result.success();

        long diffMillis = nowMillis - lastAccessTime;
        for (long days : reminderDays) {
            // Example: for 7, daysInMillis = 7 × 86,400,000 = 604,800,000. A gap of 7 days 5 hours
            // matches, but a gap of 8 days does not.
            long daysInMillis = days * 24 * 60 * 60 * 1000L;
            if (diffMillis >= daysInMillis && diffMillis < daysInMillis + (24 * 60 * 60 * 1000L)) {
                showInactivityNotification(context, days);
                break;
            }
        }
        return Result.success();
    }

    private void showInactivityNotification(Context context, long daysMissed) {
        String notificationText = "";
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. The intent
        // carries no extras, so updating it changes nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // The 14- and 30-day reminders get high priority, a longer vibration and the default
        // sound. The 3- and 7-day reminders use default priority.
        boolean isImportantDay = daysMissed == 14 || daysMissed == 30;
        long[] vibrationPattern;
        int priority = NotificationCompat.PRIORITY_DEFAULT;

        if (isImportantDay) {
            priority = NotificationCompat.PRIORITY_HIGH;
            vibrationPattern = new long[]{0, 500, 500, 500};
        } else {
            priority = NotificationCompat.PRIORITY_DEFAULT;
            vibrationPattern = new long[]{0, 300, 300, 300};
        }

        // On Android 8 and later, a channel with id inactivity_channel must exist for this
        // notification to appear. The channel's own settings then take the place of the priority
        // and vibration set here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "inactivity_channel")
                .setSmallIcon(R.drawable.ic_circular_arrows_icon)
                .setContentTitle(notificationText)
                .setContentText("")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setVibrate(vibrationPattern)
                .setPriority(priority);

        if (priority >= NotificationCompat.PRIORITY_HIGH) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        // The check blocks only on Android 13 and later, because POST_NOTIFICATIONS is a runtime
        // permission only from that version.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        // Using the day count as the id means a reminder replaces an earlier one with the same
        // count, while reminders for different counts stay side by side.
        manager.notify((int) daysMissed, builder.build());
    }
}
