/*
 * Checks that LanguageTopicHelper.getLanguageCode gives pt, es or en for the default locale's
 * language, and en for any other language and for the empty tag; the locale is restored after each
 * test.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LanguageTopicHelperTest {

    private final Locale original = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(original);
    }

    @Test
    public void topicFollowsTheDeviceLanguageWithEnglishForOthers() {
        // An empty tag gives the root locale, whose language is empty; the tag is also used as the
        // assertion message.
        String[][] cases = {{"pt-BR", "pt"}, {"es-MX", "es"}, {"en-US", "en"}, {"fr-FR", "en"}, {"", "en"}};
        for (String[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            assertEquals(c[0], c[1], LanguageTopicHelper.getLanguageCode());
        }
    }
}
