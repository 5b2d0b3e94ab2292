/*
 * Robolectric tests for InAppReviewHelper, which counts spaced calls in its "inapp_review_prefs"
 * preferences before starting the review flow, and for InAppUpdater's fake update path and its
 * cancellation toast. Work queued on the main looper is run with idle() before state is checked.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectBibleTranslationTabActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewAndUpdateTest {

    private static boolean reviewInProgress() throws ReflectiveOperationException {
        // Reads the private static flag by reflection; getBoolean(null) works because the field is
        // static.
        Field field = InAppReviewHelper.class.getDeclaredField("reviewInProgress");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    @Test
    public void reviewCountsSpacedCallsAndStartsTheFlowAtTheStoredMinimum() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("inapp_review_prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("min_exec_to_show", 2).commit();

        InAppReviewHelper.maybeRequestReview(activity, 10);
        // This call comes right after the first one, inside the spacing window started by
        // last_try_ts, so the count stays at 1.
        InAppReviewHelper.maybeRequestReview(activity, 10);
        assertEquals(1, prefs.getInt("exec_count", 0));
        assertFalse(reviewInProgress());

        // Backdating the last try by 31 seconds is enough for the next call to count, which brings
        // it to the stored minimum of 2 and starts the flow.
        prefs.edit().putLong("last_try_ts", System.currentTimeMillis() - 31000).commit();
        InAppReviewHelper.maybeRequestReview(activity, 10);
        assertEquals(2, prefs.getInt("exec_count", 0));
        assertTrue(reviewInProgress());
        // This machine has no Play Store: the flow fails, is not stored as done and may run again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reviewInProgress());
        assertFalse(prefs.getBoolean("review_completed", false));

        // Once review_completed is set, calls stop counting even with the spacing window long
        // past.
        prefs.edit().putBoolean("review_completed", true).putLong("last_try_ts", 0).commit();
        InAppReviewHelper.maybeRequestReview(activity, 10);
        assertEquals(2, prefs.getInt("exec_count", 0));
    }

    @Test
    public void fakeUpdateEndsWithTheRestartSnackbarWhoseActionCompletesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(SelectBibleTranslationTabActivity.class).setup().get();
        // The cast further down shows that this updater holds a FakeAppUpdateManager.
        InAppUpdater updater = new InAppUpdater(activity, true);
        // Idling runs the fake update through to its end, which shows the success snackbar with
        // the restart action.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.update_success), message.getText().toString());
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.restart), action.getText().toString());

        Field field = InAppUpdater.class.getDeclaredField("updateManager");
        field.setAccessible(true);
        FakeAppUpdateManager manager = (FakeAppUpdateManager) field.get(updater);
        // The restart action completes the update, after which the fake manager reports its
        // install splash screen as visible.
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isInstallSplashScreenVisible());
    }

    @Test
    public void onlyACancelledUpdateFlowShowsTheToast() {
        Activity activity = Robolectric.buildActivity(SelectBibleTranslationTabActivity.class).setup().get();
        InAppUpdater updater = new InAppUpdater(activity, true);
        // Only request code 12345 with RESULT_CANCELED shows the toast; another code, or
        // RESULT_OK, shows nothing.
        updater.onActivityResult(1, Activity.RESULT_CANCELED, null);
        updater.onActivityResult(12345, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
        updater.onActivityResult(12345, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.update_cancelled), ShadowToast.getTextOfLatestToast());
    }
}
