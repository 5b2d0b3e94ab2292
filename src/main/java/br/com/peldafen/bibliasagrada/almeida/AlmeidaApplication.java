package br.com.peldafen.bibliasagrada.almeida;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Gives WorkManager its configuration, so it starts on first use.
 */
public class AlmeidaApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
