/*
 * Schedules JsonNotificationWorker to repeat every given number of hours, running only while a
 * network connection is available.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public abstract class JsonNotificationScheduler {

    public static void scheduleJsonNotifications(Context context, int hours) {
        // Restrição: conexão de rede disponível
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // WorkManager raises periodic intervals below 15 minutes to 15 minutes, so hours of 0 runs
        // every 15 minutes.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                JsonNotificationWorker.class,
                hours,
                TimeUnit.HOURS
        )
                .setConstraints(constraints)
                .build();

        // The unique name with REPLACE cancels any earlier schedule under that name, so each call
        // starts a fresh period instead of adding a second job.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                        "notificacao-json-trabalho",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        request
                );
    }
}
