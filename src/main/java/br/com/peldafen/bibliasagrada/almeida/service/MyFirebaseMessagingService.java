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
import java.util.Set;

/**
 * Routes each data message by its "type" field. "1image" and "2images" go to a background worker,
 * "text-only" is posted here, and anything else is shown only when the message also carries a
 * notification payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Any exception while loading yields null, so callers may pass a null bitmap to the picture
     * style.
     */
    private Bitmap loadBitmap(Context context, String url) {
        try {
            return (Bitmap) Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Title, text and image1 (plus image2 when twoImages) are written first. The loop then copies
     * every other key except "type", "title", "text" and keys starting with "image-". So
     * image1/image2 are written again with the same value, and image2 is still copied for "1image"
     * when present.
     */
    private void enqueueImageNotification(Map map, boolean twoImages) {
        try {
            Data.Builder builder = new Data.Builder();
            builder.putString("type", twoImages ? "2images" : "1image");
            builder.putString("title", (String) map.get("title"));
            builder.putString("text", (String) map.get("text"));
            builder.putString("image1", (String) map.get("image1"));
            if (twoImages) {
                builder.putString("image2", (String) map.get("image2"));
            }
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (!((String) entry.getKey()).startsWith("image-") && !((String) entry.getKey()).equals("type") && !((String) entry.getKey()).equals("title") && !((String) entry.getKey()).equals("text")) {
                    builder.putString((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // Runs expedited when quota allows; out of quota it runs as ordinary work instead of
            // failing.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CustomNotificationWorker.class).setInputData(builder.build()).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build();
            // Any exception, including a non-string value failing a cast, is swallowed and the
            // message produces no notification.
            WorkManager.getInstance(getApplicationContext()).enqueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing below API 26, and returns early once "channel_id" exists. showNotification
     * creates the same id with other settings, so whichever runs first on a device decides that
     * channel's importance.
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
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
            }
        }
    }

    private void showTextNotification(Map map) {
        try {
            // On API 33+ nothing is posted unless the runtime notification permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String title = (String) map.get("title");
            String text = (String) map.get("text");
            // A missing title or text becomes an empty string.
            if (title == null) {
                title = "";
            }
            if (text == null) {
                text = "";
            }
            createCustomChannel(getApplicationContext());
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            // Every non-null pair becomes a string extra. A non-string value throws inside the
            // outer try, and then no notification is shown.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (entry != null) {
                    if (entry.getKey() != null) {
                        if (entry.getValue() != null) {
                            intent.putExtra((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current time is used as both the request code and the notification id. Each text
            // notification therefore gets its own PendingIntent and id instead of replacing
            // earlier ones. The int cast keeps only the low 32 bits.
            PendingIntent activity = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id").setSmallIcon(R.drawable.small_icon).setContentTitle(title).setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentIntent(activity).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH);
            try {
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!manager.areNotificationsEnabled()) {
                        return;
                    }
                }
                manager.notify((int) System.currentTimeMillis(), builder.build());
            } catch (SecurityException e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts with the fixed id 0, so each call replaces the previous notification. Request code 0
     * with the same target means all calls share one PendingIntent, because extras are ignored
     * when PendingIntents are matched.
     */
    private void showNotification(RemoteMessage.Notification notification, Map map) {
        String imageUrl;
        String verse;
        String chapter;
        String url;
        String activityName;
        String book;
        String packageName;
        NotificationManager notificationManager;
        // A null map leaves every extra null.
        if (map != null) {
            activityName = (String) map.get("activity");
            book = (String) map.get("book");
            chapter = (String) map.get("chapter");
            verse = (String) map.get("verse");
            url = (String) map.get("url");
            packageName = (String) map.get("package");
            imageUrl = (String) map.get("image-url");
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
            PendingIntent activity;
            try {
                activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                // Sem FLAG_IMMUTABLE quando a combinação de flags não é aceita
                activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            String title = notification.getTitle();
            String body = notification.getBody();
            try {
                getResources().getIdentifier("icon", "drawable", getPackageName());
            } catch (Exception e) {
                int icon = getApplicationInfo().icon;
            }
            if (activity == null) {
                return;
            }
            int identifier = R.drawable.small_icon;
            // The compiled small_icon is kept only if the lookup throws. getIdentifier returns 0
            // rather than throwing when the name is missing.
            try {
                identifier = getResources().getIdentifier("small_icon", "drawable", getPackageName());
            } catch (Exception e) {
            }
            int sdkInt = Build.VERSION.SDK_INT;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id").setContentTitle(title).setContentText(body).setAutoCancel(true);
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder withIntent = builder.setSound(defaultUri).setContentIntent(activity);
            withIntent.setContentInfo(title).setSmallIcon(identifier);
            // The bitmap is fetched inline before posting and may be null.
            if (imageUrl != null) {
                withIntent.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadBitmap(getBaseContext(), imageUrl)));
            }
            NotificationManager systemManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Same channel id as createCustomChannel. Once a channel exists, recreating it here
            // does not change its importance.
            if (sdkInt >= Build.VERSION_CODES.O) {
                notificationManager = systemManager;
                NotificationSetup.prepare();
                NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("channel description");
                channel.setShowBadge(true);
                channel.canShowBadge();
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(channel);
            } else {
                notificationManager = systemManager;
            }
            notificationManager.notify(0, withIntent.build());
        } catch (Exception e) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only a data map with a recognised type bypasses the notification payload. Other messages
        // are shown only when the notification and both its title and body are non-null.
        super.onMessageReceived(remoteMessage);
        try {
            Map data = remoteMessage.getData();
            if (data != null) {
                String type = (String) data.get("type");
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

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
