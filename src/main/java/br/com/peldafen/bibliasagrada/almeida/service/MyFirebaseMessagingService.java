/*
 * Receives Firebase Cloud Messaging messages and turns each one into a notification, choosing one
 * of three routes by the data key type. The 1image and 2images types go to
 * CustomNotificationWorker as a one-time WorkManager job. A text-only message is posted at once
 * from its data map. Any other message is shown from its notification payload, with an optional
 * picture fetched through Glide. Both direct routes post on the channel with id channel_id, which
 * is created on demand, and open PrivacyPolicyActivity with values from the data map as extras.
 * Exceptions are caught inside each method rather than passed back to the service.
 */
package br.com.peldafen.bibliasagrada.almeida.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.PrivacyPolicyActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.NotificationSetup;
import br.com.peldafen.bibliasagrada.almeida.worker.CustomNotificationWorker;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Loads and decodes the image synchronously, because submit().get() blocks the calling thread
     * until Glide finishes. FirebaseMessagingService calls onMessageReceived off the main thread,
     * so the block is allowed there. Any load or decode failure returns null, and showNotification
     * passes that null to BigPictureStyle unchanged.
     */
    private Bitmap loadBitmap(Context context, String url) {
        try {
            return Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Packs the message into WorkManager input Data: the fixed keys first, then every other pair
     * except type, title, text and keys beginning with image-. image1 and image2 do not begin with
     * image-, so the loop copies them again when present. For example, {type=1image, title=T,
     * image1=u, image-url=x, book=B} yields type=1image, title=T, text=null, image1=u and book=B.
     */
    private void enqueueImageNotification(Map<String, String> map, boolean twoImages) {
        try {
            Data.Builder builder = new Data.Builder();
            builder.putString("type", twoImages ? "2images" : "1image");
            builder.putString("title", map.get("title"));
            builder.putString("text", map.get("text"));
            builder.putString("image1", map.get("image1"));
            if (twoImages) {
                builder.putString("image2", map.get("image2"));
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!entry.getKey().startsWith("image-") && !entry.getKey().equals("type") && !entry.getKey().equals("title") && !entry.getKey().equals("text")) {
                    builder.putString(entry.getKey(), entry.getValue());
                }
            }
            // Marked expedited so the worker can start promptly. When the app's expedited quota is
            // used up, the request runs as ordinary work instead of being rejected.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CustomNotificationWorker.class).setInputData(builder.build()).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build();
            // Any exception is swallowed and the message produces no notification.
            WorkManager.getInstance(getApplicationContext()).enqueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Returns early when a channel with id channel_id already exists, so these high-importance
     * settings are applied only when this method is the first to create it. showNotification
     * registers the same id with its own name, description and default importance.
     */
    private void createCustomChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null || notificationManager.getNotificationChannel("channel_id") != null) {
                    return;
                }
                NotificationSetup.prepare();
                NotificationChannel channel = new NotificationChannel("channel_id", "Notificações Customizadas", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Notificações com imagens customizadas");
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.enableVibration(true);
                // The vibration pattern alternates off and on durations in milliseconds, starting
                // with a wait: off 100, on 200, off 300, on 400, off 500.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts directly from the data map, without a worker. On Android 13 and later it stops unless
     * POST_NOTIFICATIONS is granted and notifications are enabled. A missing title or text becomes
     * an empty string, so the builder never receives null.
     */
    private void showTextNotification(Map<String, String> map) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String title = map.get("title");
            String text = map.get("text");
            if (title == null) {
                title = "";
            }
            if (text == null) {
                text = "";
            }
            createCustomChannel(getApplicationContext());
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            // Every non-null pair becomes a string extra.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null) {
                    if (entry.getKey() != null) {
                        if (entry.getValue() != null) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The time-based request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still
            // on screen. The cast keeps only the low 32 bits, which may be negative.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id").setSmallIcon(R.drawable.small_icon).setContentTitle(title).setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentIntent(pendingIntent).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH);
            try {
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!manager.areNotificationsEnabled()) {
                        return;
                    }
                }
                // The notification id also comes from the clock, so notifications stay separate.
                // Two messages posted in the same millisecond share an id, and the second replaces
                // the first.
                manager.notify((int) System.currentTimeMillis(), builder.build());
            } catch (SecurityException e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * The title and body come from the notification payload, and seven routing values come from
     * the data map. When the map is null, every routing value is null but each is still put as an
     * extra.
     */
    private void showNotification(RemoteMessage.Notification notification, Map<String, String> map) {
        String imageUrl;
        String verse;
        String chapter;
        String url;
        String activityName;
        String book;
        String packageName;
        if (map != null) {
            activityName = map.get("activity");
            book = map.get("book");
            chapter = map.get("chapter");
            verse = map.get("verse");
            url = map.get("url");
            packageName = map.get("package");
            imageUrl = map.get("image-url");
        } else {
            imageUrl = null;
            verse = null;
            chapter = null;
            url = null;
            activityName = null;
            book = null;
            packageName = null;
        }
        try {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            intent.putExtra("activity", activityName);
            intent.putExtra("book", book);
            intent.putExtra("chapter", chapter);
            intent.putExtra("verse", verse);
            intent.putExtra("url", url);
            intent.putExtra("package", packageName);
            intent.putExtra("image-url", imageUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            try {
                // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one
                // PendingIntent and rewrites its extras with the newest message's values.
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                // Sem FLAG_IMMUTABLE quando a combinação de flags não é aceita
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            String title = notification.getTitle();
            String body = notification.getBody();
            if (pendingIntent == null) {
                return;
            }
            int identifier = R.drawable.small_icon;
            try {
                // Looks the icon up by name in the app's own package. If the lookup throws, the
                // R.drawable.small_icon value assigned just above is kept.
                identifier = getResources().getIdentifier("small_icon", "drawable", getPackageName());
            } catch (Exception e) {
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id").setContentTitle(title).setContentText(body).setAutoCancel(true);
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultUri).setContentIntent(pendingIntent);
            builder.setContentInfo(title).setSmallIcon(identifier);
            // Without image-url the default style is kept. With one, the call blocks until Glide
            // finishes.
            if (imageUrl != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadBitmap(getBaseContext(), imageUrl)));
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Registers channel_id before notify on every call from Android 8 onward, because
            // those versions do not show a notification posted to a channel that does not exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationSetup.prepare();
                NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("channel description");
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(channel);
            }
            // Id 0 makes each message on this route replace the previous notification from the
            // same route.
            notificationManager.notify(0, builder.build());
        } catch (Exception e) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only a data map with a recognised type bypasses the notification payload. Other messages
        // are shown only when the notification and both its title and body are non-null.
        super.onMessageReceived(remoteMessage);
        try {
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                String type = data.get("type");
                // A 1image message returns here. The 2images and text-only branches fall through
                // to the end of the method anyway.
                if ("1image".equals(type)) {
                    enqueueImageNotification(data, false);
                    return;
                }
                if ("2images".equals(type)) {
                    enqueueImageNotification(data, true);
                } else if ("text-only".equals(type)) {
                    showTextNotification(data);
                } else {
                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    if (notification != null && notification.getTitle() != null && notification.getBody() != null) {
                        showNotification(notification, data);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only forwards to the superclass; this service does not store or send the new token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
