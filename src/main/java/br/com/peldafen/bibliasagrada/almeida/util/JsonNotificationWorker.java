/*
 * Runs as WorkManager work. doWork reads the URL setting, downloads the body with fetch and parses
 * it as one JSON object. It copies every top-level field as a string into the input Data of a
 * one-time CustomNotificationWorker request, then enqueues that request. Network trouble asks
 * WorkManager to retry, while a body that is not a JSON object fails the run.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import br.com.peldafen.bibliasagrada.almeida.worker.CustomNotificationWorker;
import preferences.SettingsStore;

/**
 * Fetches one notification as a JSON object (type, title, text, image1, image2, as in a push data
 * message) from the URL in the JSON_NOTIFICATION_URL setting and hands its fields to
 * CustomNotificationWorker.
 */
public class JsonNotificationWorker extends Worker {

    public static final String KEY_URL = "JSON_NOTIFICATION_URL";
    /**
     * Applies separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;

    public JsonNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String url = new SettingsStore(getApplicationContext()).getString(KEY_URL, null);
        if (url == null || url.trim().isEmpty()) {
            // A missing or blank URL counts as success, so the work is not retried.
            return Result.success();
        }
        try {
            JSONObject json = new JSONObject(fetch(url));
            Data.Builder input = new Data.Builder();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns numbers and booleans into text, so each field reaches the
                // notification worker as a string.
                input.putString(key, json.getString(key));
            }
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CustomNotificationWorker.class)
                    .setInputData(input.build())
                    .build();
            WorkManager.getInstance(getApplicationContext()).enqueue(request);
            return Result.success();
        } catch (IOException e) {
            // Covers timeouts, a malformed URL and any status other than 200, all of which surface
            // as an IOException.
            return Result.retry();
        } catch (JSONException e) {
            return Result.failure();
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs even when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }
}
