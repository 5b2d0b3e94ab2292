/*
 * Launches the dashboard under Robolectric and checks what its start-up leaves behind: a stored
 * access time, a notification channel and two unique background jobs. It then clicks four buttons
 * in turn, checks that each opens its screen, and starts that screen from the recorded intent.
 */
package br.com.peldafen.bibliasagrada.almeida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SearchFavoritesActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SearchMarksActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.TestNotificationActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

/**
 * Starts the app as its launcher does; the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void startsJobsAndOpensEachScreen() throws Exception {
        // Without this the dashboard would enqueue its jobs into a WorkManager left over from an
        // earlier test's application.
        TestSupport.resetWorkManager();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("LAST_USER_ACCESS_TIME", 0) > 0);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("inactivity_channel"));
        List<WorkInfo> inactivity = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(DashboardActivity.INACTIVITY_WORK).get();
        // Exactly one entry for each name shows that each unique work was enqueued once.
        assertEquals(1, inactivity.size());
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("notificacao-json-trabalho").get().size());

        // Buttons and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = {R.id.button_search_favorites, R.id.button_search_marks, R.id.button_game_gallery, R.id.button_test_notification};
        List<Class<? extends Activity>> screens = Arrays.asList(SearchFavoritesActivity.class, SearchMarksActivity.class, GameGalleryActivity.class, TestNotificationActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the recorded queue, so each click is
            // checked against its own intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            // Building the screen from that intent checks that it can start and set itself up.
            Robolectric.buildActivity(screens.get(i), started).setup();
        }
    }
}
