/*
 * Decides when to show the Google Play in-app review prompt and runs its two-step flow.
 * maybeRequestReview counts calls in private SharedPreferences, counting at most one call per 30
 * seconds. When the count reaches a stored or default threshold, it calls launchReviewFlow, which
 * requests a ReviewInfo and then launches the flow asynchronously. A static volatile flag stops a
 * second flow from starting while one is pending, and each shown completion or error path clears
 * it. A successful launch marks the review completed, and after that maybeRequestReview returns at
 * once.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Objects;

import java.lang.ref.WeakReference;

public abstract class InAppReviewHelper {

    private static final String PREFS_NAME = "inapp_review_prefs";
    private static final String KEY_EXEC_COUNT = "exec_count";
    private static final String KEY_MIN_EXEC = "min_exec_to_show";
    private static final String KEY_REVIEW_COMPLETED = "review_completed";
    private static final String KEY_LAST_TRY_TS = "last_try_ts";
    /**
     * Calls closer than 30,000 ms to the last counted call are dropped without being counted.
     */
    private static final long MIN_MS_BETWEEN_CALLS = 30000L;
    /**
     * True from the moment a flow starts until a listener or error handler clears it. It is
     * volatile so that writes made in listener callbacks are seen by later callers.
     */
    private static volatile boolean reviewInProgress = false;

    /**
     * A null, finishing or destroyed activity is treated as unusable for launching UI.
     */
    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void saveReviewCompleted(SharedPreferences prefs) {
        try {
            prefs.edit().putBoolean(KEY_REVIEW_COMPLETED, true).apply();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * defaultMinExec is used only when no threshold has been stored. Example: with a default of 5
     * and calls at least 30 s apart, the fifth call reaches count 5 and launches the flow.
     */
    public static void maybeRequestReview(Activity activity, int defaultMinExec) {
        if (!isActivityAlive(activity)) return;
        try {
            final Context appCtx = activity.getApplicationContext();
            final SharedPreferences prefs = appCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (prefs.getBoolean(KEY_REVIEW_COMPLETED, false)) return;

            int minExec = prefs.getInt(KEY_MIN_EXEC, defaultMinExec);
            // A stored or default value below 1 becomes 1, so the first counted call can trigger
            // the flow.
            if (minExec < 1) minExec = 1;

            final long now = System.currentTimeMillis();
            final long last = prefs.getLong(KEY_LAST_TRY_TS, 0L);
            // With no stored timestamp (0), the first call passes. If the clock has moved
            // backwards, the difference is negative and is also treated as too soon.
            if ((now - last) < MIN_MS_BETWEEN_CALLS) return;

            int count = prefs.getInt(KEY_EXEC_COUNT, 0) + 1;
            // The count and timestamp are saved before the threshold and in-progress checks. Calls
            // that end up not launching still raise the count and restart the 30 s window.
            prefs.edit().putInt(KEY_EXEC_COUNT, count).putLong(KEY_LAST_TRY_TS, now).apply();

            if (count < minExec) return;
            if (reviewInProgress) return;

            reviewInProgress = true;
            launchReviewFlow(activity, prefs);
        } catch (Exception e) {
            // Clears the flag in case the exception came after it was set, so later calls are not
            // blocked.
            reviewInProgress = false;
            e.getMessage();
        }
    }

    private static void launchReviewFlow(final Activity activity, final SharedPreferences prefs) {
        if (!isActivityAlive(activity)) {
            reviewInProgress = false;
            return;
        }
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            // The listeners keep only a weak reference, so a pending request does not hold the
            // activity. Each callback re-reads the reference and stops if the activity is gone or
            // closing.
            final WeakReference<Activity> activityRef = new WeakReference<>(activity);

            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    final Activity currentActivity = activityRef.get();
                    if (!isActivityAlive(currentActivity)) {
                        reviewInProgress = false;
                        return;
                    }

                    if (task.isSuccessful()) {
                        final ReviewInfo reviewInfo = task.getResult();
                        // The second step needs the ReviewInfo from the first request, so it can
                        // only start inside this listener.
                        Task<Void> flow = manager.launchReviewFlow(currentActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> t) {
                                // Cleared before the activity check, so the flag is reset even
                                // when the activity has gone away.
                                reviewInProgress = false;
                                final Activity latestActivity = activityRef.get();
                                if (!isActivityAlive(latestActivity)) return;
                                // A successful flow is recorded as completed, which makes
                                // maybeRequestReview stop at its first check from then on.
                                if (t.isSuccessful()) {
                                    saveReviewCompleted(prefs);
                                } else {
                                    Objects.toString(t.getException());
                                }
                            }
                        });
                    } else {
                        reviewInProgress = false;
                        Objects.toString(task.getException());
                    }
                }
            });
        } catch (Exception e) {
            reviewInProgress = false;
            e.getMessage();
        }
    }
}
