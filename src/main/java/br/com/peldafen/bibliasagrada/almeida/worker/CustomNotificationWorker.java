/*
 * Runs as a WorkManager job that posts one notification with custom layouts built from its input
 * data: image1, image2, title, text and type. doWork first checks notification permission and
 * makes sure the channel exists. It then downloads the images through Glide, falling back to the
 * launcher icon, fills RemoteViews layouts, and posts the notification. Tapping it opens
 * PrivacyPolicyActivity with the same inputs. A type of "2images" switches the expanded view to a
 * two-image layout. Exceptions are caught and returned as Result.failure.
 */
package br.com.peldafen.bibliasagrada.almeida.worker;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.PrivacyPolicyActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.NotificationSetup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.TimeUnit;

public class CustomNotificationWorker extends Worker {

    /**
     * Channel creation and the notification builder both use this id. On Android 8 and later, the
     * two must match for the notification to be shown.
     */
    private static final String CHANNEL_ID = "channel_id";

    public CustomNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns null instead of throwing when decoding fails. doWork treats a null first bitmap as
     * failure.
     */
    private Bitmap loadDefaultBitmap() {
        try {
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher_a);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Channels exist only from Android 8 (API 26). NotificationSetup.prepare and the channel setup
     * run only when no channel with this id exists yet.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel existingChannel = manager.getNotificationChannel(CHANNEL_ID);
                    if (existingChannel == null) {
                        NotificationSetup.prepare();
                        NotificationChannel channel = new NotificationChannel(
                                CHANNEL_ID,
                                "Notificações Customizadas",
                                NotificationManager.IMPORTANCE_HIGH
                        );
                        channel.setDescription("Notificações com imagens customizadas");
                        channel.setShowBadge(true);
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        // The values alternate off and on durations in milliseconds: wait 100,
                        // vibrate 200, pause 300, vibrate 400, pause 500.
                        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                        manager.createNotificationChannel(channel);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Every layout passed here needs views with these three ids. A blank or null title or text
     * hides its TextView with GONE rather than showing an empty line. A null bitmap leaves the
     * image as the layout defines it. Any exception returns null, which doWork passes on to the
     * builder unchanged.
     */
    private RemoteViews buildRemoteViews(int layoutId, Bitmap bitmap, String title, String text) {
        try {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), layoutId);
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.image_custom_notification, bitmap);
            }
            if (title != null && !title.trim().isEmpty()) {
                remoteViews.setTextViewText(R.id.title_custom_notification, title);
                remoteViews.setViewVisibility(R.id.title_custom_notification, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.title_custom_notification, View.GONE);
            }
            if (text != null && !text.trim().isEmpty()) {
                remoteViews.setTextViewText(R.id.text_custom_notification, text);
                remoteViews.setViewVisibility(R.id.text_custom_notification, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.text_custom_notification, View.GONE);
            }
            return remoteViews;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocks for up to 3 s waiting on Glide's future, which works here because a Worker's doWork
     * runs off the main thread. A blank URL, a timeout, an exception or a null result all fall
     * back to loadDefaultBitmap.
     */
    private Bitmap loadBitmap(String url) {
        if (url == null || url.trim().isEmpty()) {
            return loadDefaultBitmap();
        }
        try {
            RequestOptions options = new RequestOptions()
                    .timeout(3000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_launcher_a)
                    .fallback(R.drawable.ic_launcher_a);
            Bitmap bitmap = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .submit()
                    .get(3, TimeUnit.SECONDS);
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception ignored) {}
        return loadDefaultBitmap();
    }

    @Override
    public Result doWork() {
        try {
            String image1 = getInputData().getString("image1");
            String image2 = getInputData().getString("image2");
            String title = getInputData().getString("title");
            String text = getInputData().getString("text");
            String type = getInputData().getString("type");
            // Any type other than exactly "2images", including null, selects the single-image
            // layouts.
            final boolean is2Images = "2images".equals(type);

            // From Android 13, posting needs the POST_NOTIFICATIONS runtime permission. Without
            // it, the job fails before any download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return Result.failure();
            }

            createNotificationChannel();

            Bitmap bitmap1 = loadBitmap(image1);
            // The second image is downloaded only for the two-image type.
            Bitmap bitmap2 = is2Images ? loadBitmap(image2) : null;

            // Because loadBitmap falls back to the icon, bitmap1 is null only when even the
            // default decode fails. A missing second image reuses the first.
            if (bitmap1 == null) {
                return Result.failure();
            }
            if (is2Images && bitmap2 == null) {
                bitmap2 = bitmap1;
            }

            RemoteViews smallView = null;
            RemoteViews bigView = null;
            if (!is2Images) {
                smallView = buildRemoteViews(R.layout.custom_notification_small, bitmap1, title, text);
                bigView = buildRemoteViews(R.layout.custom_notification, bitmap1, title, text);
            } else {
                smallView = buildRemoteViews(R.layout.custom_notification_small, bitmap1, title, text);
                bigView = buildRemoteViews(R.layout.custom_notification_two_imagens, bitmap2, title, text);
            }

            Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            intent.putExtra("image1", image1);
            intent.putExtra("image2", image2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code comes from the current time, so each notification gets its own
            // PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an
            // earlier one. The int cast keeps only the low 32 bits.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // DecoratedCustomViewStyle places the custom views inside the system header, which
            // shows the small icon.
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_circular_arrows_icon)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(smallView)
                    .setCustomBigContentView(bigView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // On Android 13 and later, the job also fails when the user has turned off
                // notifications for the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!notificationManager.areNotificationsEnabled()) {
                        return Result.failure();
                    }
                }
                // Using the current time as the id means each run posts a new notification instead
                // of replacing the last one.
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                return Result.success();
            } catch (SecurityException e) {
                return Result.failure();
            }
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
