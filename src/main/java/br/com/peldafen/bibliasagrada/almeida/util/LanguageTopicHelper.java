package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

/**
 * Helper para gerenciar tópicos do Firebase baseados no idioma do dispositivo.
 *
 * - Fallback para inglês caso o idioma não seja português ou espanhol
 */
public abstract class LanguageTopicHelper {

    /**
     * Obtém o código do idioma do dispositivo (ISO 639-1).
     *
     * @return "pt" para português, "es" para espanhol, "en" para inglês (padrão)
     */
    public static String getLanguageCode() {
        // Any language other than "pt" or "es", including a missing or empty one, maps to "en", so
        // only three topics are ever used.
        try {
            Locale locale = Locale.getDefault();
            if (locale == null) {
                return "en";
            }

            String language = locale.getLanguage();
            if (language == null || language.isEmpty()) {
                return "en";
            }

            switch (language) {
                case "pt":
                    return "pt";
                case "es":
                    return "es";
                case "en":
                default:
                    return "en";
            }
        } catch (Exception e) {
            e.getMessage();
            return "en";
        }
    }

    /**
     * Subscreve o dispositivo ao tópico correspondente ao idioma configurado.
     *
     * - Não faz nada se context for null
     * - Detecta o idioma do dispositivo
     * - Assina o tópico correspondente (pt, es ou en)
     */
    public static void subscribeToTopic(Context context) {
        // context is used only for this null check.
        if (context == null) {
            return;
        }

        try {
            // Subscribes only to the current language. This method never unsubscribes, so after a
            // language change the device stays in the earlier topic too.
            String languageCode = getLanguageCode();

            // Subscribe apenas para o idioma atual
            FirebaseMessaging.getInstance().subscribeToTopic(languageCode)
                    .addOnSuccessListener(aVoid -> {
                        // Subscrição bem-sucedida
                    })
                    .addOnFailureListener(e -> {
                        // Failures are ignored and not retried here.
                        e.getMessage();
                    });

        } catch (Exception e) {
            e.getMessage();
        }
    }
}
