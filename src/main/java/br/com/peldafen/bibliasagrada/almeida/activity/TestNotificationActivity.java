/*
 * A test screen with two buttons, each of which posts a custom notification with images downloaded
 * from a URL. onCreate registers the "channel_id" channel and, on Android 13+, asks for the
 * notification permission. Each button builds a string map of sample data and passes it to
 * showCustomImageNotification. That method checks the permission and hands the work to a new
 * thread. The thread blocks on Glide downloads, falling back to the launcher drawable, then fills
 * collapsed and expanded RemoteViews and posts them; tapping the notification opens
 * PrivacyPolicyActivity with the map as extras. Any failing stage ends the work quietly, with no
 * error shown to the user.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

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
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TestNotificationActivity extends AppCompatActivity {
    /**
     * Supplies the fallback image used whenever a download is skipped or fails; it returns null
     * instead of throwing if the resource cannot be decoded.
     */
    private Bitmap loadDefaultBitmap(Context context) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_a);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Channels exist only from API 26, so older devices skip this and rely on the builder's
     * priority. Re-creating an existing channel id on every onCreate does not add a second
     * channel. Exceptions are swallowed, so a failure here surfaces only as notifications that do
     * not appear.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationSetup.prepare();
                // The id "channel_id" must match the one passed to NotificationCompat.Builder in
                // showNotificationInBackground. High importance allows heads-up display.
                NotificationChannel channel = new NotificationChannel("channel_id", "Notificações de Teste", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Canal para testar notificações customizadas");
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.enableVibration(true);
                // The values alternate off and on durations in milliseconds, starting with off:
                // wait 100, vibrate 200, wait 300, vibrate 400, wait 500.
                channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L});
                NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Fills the image, title and text view ids of the given layout. A null argument leaves that
     * view as the layout defines it. Any exception gives null, and the caller treats null as a
     * reason to abort.
     */
    private RemoteViews buildRemoteViews(Context context, int layoutResId, Bitmap bitmap, String title, String text) {
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.image_custom_notification, bitmap);
            }

            if (title != null) {
                remoteViews.setTextViewText(R.id.title_custom_notification, title);
            }

            if (text != null) {
                remoteViews.setTextViewText(R.id.text_custom_notification, text);
            }

            return remoteViews;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The toast appears right away even if no notification follows, because posting runs on a
     * worker thread and may also stop early when the permission is missing.
     */
    private void onDailyVerseClick(View view) {
        this.showDailyVerseNotification();
        this.showToast("Gerando notificação com 1 imagem...");
    }

    private void onPsalmClick(View view) {
        this.showPsalmNotification();
        this.showToast("Gerando notificação com 2 imagens...");
    }

    /**
     * Must run off the main thread, because each Glide get() blocks for up to 10 seconds. It works
     * in four guarded stages: choose the bitmaps, build the views, build the tap intent, then
     * post. A failure in stages one to three returns with nothing posted. If only the
     * PendingIntent fails, the notification is still posted without a tap action.
     */
    private void showNotificationInBackground(String largeImageUrl, String bigImageUrl, boolean useTwoImages, Context context, Map<String, String> data) {
        Bitmap largeBitmap;
        Bitmap bigBitmap;
        String title;
        String text;
        try {
            Bitmap defaultBitmap = this.loadDefaultBitmap(context);
            // A null or blank URL skips the download and goes straight to the fallback image.
            if (largeImageUrl != null && !largeImageUrl.trim().isEmpty()) {
                // The error and fallback drawables are used inside Glide when a load fails or the
                // model is null. The request timeout is 10000 ms, matching the 10-second limit on
                // get().
                RequestOptions requestOptions = new RequestOptions().timeout(10000).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_launcher_a).fallback(R.drawable.ic_launcher_a);

                try {
                    // Timeouts, interruptions and load failures throw from get() and land in the
                    // catch, which substitutes the default bitmap.
                    largeBitmap = Glide.with(context).asBitmap().load(largeImageUrl).apply(requestOptions).submit().get(10L, TimeUnit.SECONDS);
                    if (largeBitmap != null) {
                        largeBitmap.getWidth();
                        largeBitmap.getHeight();
                    } else {
                        largeBitmap = defaultBitmap;
                    }
                } catch (Exception e) {
                    largeBitmap = defaultBitmap;
                }
            } else {
                largeBitmap = defaultBitmap;
            }

            // The notification is dropped only when there is no image at all, meaning the download
            // failed and the launcher drawable could not be decoded either.
            if (largeBitmap == null) {
                return;
            }

            // Only the two-image layout shows a separate expanded picture, so single-image mode
            // leaves bigBitmap null and never reads it.
            if (useTwoImages) {
                if (bigImageUrl != null && !bigImageUrl.trim().isEmpty()) {
                    RequestOptions bigRequestOptions = new RequestOptions().timeout(10000).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_launcher_a).fallback(R.drawable.ic_launcher_a);

                    try {
                        bigBitmap = Glide.with(context).asBitmap().load(bigImageUrl).apply(bigRequestOptions).submit().get(10L, TimeUnit.SECONDS);
                        if (bigBitmap != null) {
                            bigBitmap.getWidth();
                            bigBitmap.getHeight();
                        } else {
                            bigBitmap = largeBitmap;
                        }
                    } catch (Exception e) {
                        bigBitmap = largeBitmap;
                    }
                } else {
                    // Example: with useTwoImages true and bigImageUrl "", the launcher bitmap is
                    // used if it decoded, otherwise the downloaded large image.
                    bigBitmap = defaultBitmap == null ? largeBitmap : defaultBitmap;
                }
            } else {
                bigBitmap = null;
            }

            // Missing keys leave title and text null, so buildRemoteViews keeps the layout's own
            // text for those views.
            title = null;
            if (data != null && data.get("title") != null) {
                title = data.get("title");
            }

            text = null;
            if (data != null && data.get("text") != null) {
                text = data.get("text");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        RemoteViews collapseViews;
        RemoteViews expandViews;
        try {
            // The collapsed view always uses the small layout with the large image. Only the
            // expanded layout and its image depend on useTwoImages.
            if (!useTwoImages) {
                collapseViews = this.buildRemoteViews(context, R.layout.custom_notification_small, largeBitmap, title, text);
                expandViews = this.buildRemoteViews(context, R.layout.custom_notification, largeBitmap, title, text);
            } else {
                collapseViews = this.buildRemoteViews(context, R.layout.custom_notification_small, largeBitmap, title, text);
                expandViews = this.buildRemoteViews(context, R.layout.custom_notification_two_imagens, bigBitmap, title, text);
            }

            // Both views are required; if either could not be built, nothing is posted.
            if (collapseViews == null || expandViews == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        Intent notificationIntent;
        try {
            // The target is always PrivacyPolicyActivity, whatever the "activity" entry in data
            // says. Every entry with a non-null key and value is copied as a string extra.
            notificationIntent = new Intent(context, PrivacyPolicyActivity.class);
            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        notificationIntent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            }

            // NEW_TASK allows the start from the application context, which is not an activity.
            // CLEAR_TOP closes any activities above an existing instance of the target in its
            // task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        PendingIntent pendingIntent = null;

        try {
            // The current time, truncated to int, serves as the request code, so each notification
            // gets its own PendingIntent and its extras are not overwritten by a later one.
            // FLAG_IMMUTABLE satisfies the mutability flag that API 31+ requires. UPDATE_CURRENT
            // refreshes the extras only if two request codes collide.
            pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
        }

        try {
            // DecoratedCustomViewStyle places the custom views inside the system header.
            // PRIORITY_HIGH covers devices older than API 26, which have no channel importance.
            // Auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(context, "channel_id")).setSmallIcon(R.drawable.small_icon).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(collapseViews).setCustomBigContentView(expandViews).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH);
            if (pendingIntent != null) {
                notificationBuilder.setContentIntent(pendingIntent);
            }

            // The id also comes from the time, so each post adds a new notification instead of
            // replacing the previous one, unless two posts land in the same millisecond.
            NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only API 33+ has a runtime notification permission. A grant made here takes effect on later
     * button presses, because showCustomImageNotification re-checks the permission on every call.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            }
        }

    }

    private void showToast(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts fixed sample data in single-image mode, so no expanded image URL is passed.
     */
    private void showDailyVerseNotification() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Versículo do Dia");
        data.put("text", "Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito...");
        data.put("activity", "MainActivity");
        data.put("book", "João");
        data.put("chapter", "3");
        data.put("verse", "16");
        this.showCustomImageNotification(this, "https://media.istockphoto.com/id/470722012/pt/foto/christian-mulher-sentada-no-silhueta-de-ora%C3%A7%C3%A3o.jpg?s=612x612&w=0&k=20&c=jSz-GQKlslWxlU9U47TIeMVeR1UjcC3TjlhIFxZdzaw=", null, false, data);
    }

    /**
     * Posts fixed sample data in two-image mode, with a separate URL for the expanded image.
     */
    private void showPsalmNotification() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Salmo 23");
        data.put("text", "O Senhor é o meu pastor e nada me faltará. Ele me faz repousar em verdes pastagens...");
        data.put("activity", "DashboardActivity");
        data.put("book", "Salmos");
        data.put("chapter", "23");
        data.put("verse", "1");
        this.showCustomImageNotification(this, "https://t4.ftcdn.net/jpg/02/71/29/75/360_F_271297554_0DAlzyFb8jzYg0lfmUOzyhtMer0orz4h.jpg", "https://static.vecteezy.com/ti/fotos-gratis/t2/41878831-ai-gerado-jovem-mulher-rezar-dentro-uma-campo-do-flores-as-por-do-sol-foto.jpg", true, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test_notification);
        // The channel is created before any button can post, because posting on API 26+ needs the
        // channel to exist.
        this.createNotificationChannel();
        this.requestNotificationPermission();
        Button btnDailyVerse = this.findViewById(R.id.btn_daily_verse);
        Button btnPsalm = this.findViewById(R.id.btn_psalm);
        btnDailyVerse.setOnClickListener((view) -> {
            this.onDailyVerseClick(view);
        });
        btnPsalm.setOnClickListener((view) -> {
            this.onPsalmClick(view);
        });
    }

    /**
     * The public entry point. It does nothing if context is null, or if the notification
     * permission is missing on API 33+. The passed context is only null-checked; the application
     * context is used for the permission check and for all background work.
     */
    public void showCustomImageNotification(Context context, String largeImageUrl, String bigImageUrl, boolean useTwoImages, Map<String, String> data) {
        if (context == null) {
            return;
        }

        Context safeContext = this.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(safeContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Each call starts its own thread with no pool or queue, so rapid taps run their downloads
        // concurrently and each posts a separate notification.
        Thread backgroundThread = new Thread(() -> {
            this.showNotificationInBackground(largeImageUrl, bigImageUrl, useTwoImages, safeContext, data);
        }, "FCM_NotificationThread");
        backgroundThread.start();

    }
}
