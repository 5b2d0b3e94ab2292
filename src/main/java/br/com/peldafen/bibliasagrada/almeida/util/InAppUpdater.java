/*
 * Checks Google Play for a flexible in-app update when constructed and starts the update flow if
 * one is available. It prompts at most three times per version code, five days apart, keeping the
 * counters in SharedPreferences. A single install-state listener handles progress: DOWNLOADED
 * shows a snackbar whose action installs the update, and INSTALLED clears the counters. With
 * useFakeUpdates, the Play library's FakeAppUpdateManager drives the same listener through a
 * simulated download. The owning activity must forward onActivityResult and call
 * unregisterListener.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class InAppUpdater {

    private static final int REQUEST_CODE_UPDATE = 12345;
    /**
     * Five days in milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000.
     */
    private static final long UPDATE_NOTIFICATION_INTERVAL = 5 * 24 * 60 * 60 * 1000L;

    private final Activity activity;
    private final AppUpdateManager updateManager;
    private final InstallStateUpdatedListener installListener;
    private final SharedPreferences prefs;
    private final boolean useFakeUpdates;

    public InAppUpdater(Activity activity, boolean useFakeUpdates) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity não pode ser null");
        }

        this.activity = activity;
        this.useFakeUpdates = useFakeUpdates;
        this.prefs = activity.getApplicationContext().getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);

        // Kept in a field so that the exact instance registered here can later be passed to
        // unregisterListener.
        this.installListener = state -> onInstallStateChanged(state);

        if (useFakeUpdates) {
            FakeAppUpdateManager fakeManager = new FakeAppUpdateManager(activity);
            this.updateManager = fakeManager;
            fakeManager.setUpdateAvailable(201);
            // Registered before the fake check so that the simulated DOWNLOADED state reaches
            // onInstallStateChanged.
            fakeManager.registerListener(installListener);
            showFakeUpdateCheck(fakeManager);
        } else {
            this.updateManager = AppUpdateManagerFactory.create(activity);
            this.updateManager.registerListener(installListener);
            requestUpdateInfo();
        }
    }

    private void requestUpdateInfo() {
        if (!isActivityAlive()) {
            return;
        }

        // Failure or cancellation ends the check with no prompt. requestUpdateInfo runs only from
        // the constructor, so another check needs a new InAppUpdater.
        updateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::onUpdateInfo)
                .addOnFailureListener(e -> {
                    if (e != null) {
                        e.getMessage();
                    }
                })
                .addOnCanceledListener(() -> {});
    }

    /**
     * Reads the system dimension navigation_bar_height. It returns 0 when the dimension is absent
     * or the lookup throws, which leaves the snackbar margin unchanged.
     */
    private int getNavigationBarHeight() {
        try {
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    private void onInstallStateChanged(InstallState state) {
        if (!isActivityAlive()) {
            return;
        }

        int status = state.installStatus();
        if (status == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        } else if (status == InstallStatus.INSTALLED) {
            prefs.edit()
                    .remove("update_version_code_l")
                    .remove("update_attempts")
                    .remove("last_shown_date")
                    .apply();
        }
    }

    /**
     * Every callback checks this first, because Play tasks complete asynchronously and may finish
     * after the activity is gone.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void onUpdateInfo(AppUpdateInfo info) {
        if (!isActivityAlive()) {
            return;
        }

        int updateAvailability = info.updateAvailability();
        boolean updateAllowed = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);

        if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE && updateAllowed) {
            long availableVersionCode = info.availableVersionCode();
            if (shouldShowUpdate(availableVersionCode)) {
                startUpdateFlow(info, availableVersionCode);
            }
        }
    }

    private void onSnackbarAction(Snackbar snackbar, View v) {
        try {
            snackbar.dismiss();
            // completeUpdate installs the downloaded update, which restarts the app.
            updateManager.completeUpdate();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void startFakeUpdate(FakeAppUpdateManager fakeManager, AppUpdateInfo info) {
        if (!isActivityAlive()) {
            return;
        }

        try {
            // Follows the real flexible flow in order. downloadCompletes reports DOWNLOADED to the
            // registered listener, which shows the snackbar.
            fakeManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE_UPDATE);
            fakeManager.userAcceptsUpdate();
            fakeManager.downloadStarts();
            fakeManager.downloadCompletes();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A version code different from the stored one resets the counters and prompts. For the same
     * version, a prompt needs five days since last_shown_date and fewer than 3 attempts.
     * startUpdateFlow adds one attempt after each prompt, so prompts fall on days 0, 5 and 10.
     * After that, attempts is 3 and the answer stays false until a new version appears.
     */
    private boolean shouldShowUpdate(long versionCode) {
        long lastShownVersion = prefs.getLong("update_version_code_l", -1L);
        int attempts = prefs.getInt("update_attempts", 0);
        long lastShownDate = prefs.getLong("last_shown_date", 0L);
        long now = System.currentTimeMillis();

        if (versionCode != lastShownVersion) {
            prefs.edit()
                    .putLong("update_version_code_l", versionCode)
                    .putInt("update_attempts", 0)
                    .putLong("last_shown_date", 0L)
                    .apply();
            return true;
        }

        boolean enoughDaysPassed = (now - lastShownDate) >= UPDATE_NOTIFICATION_INTERVAL;
        boolean underAttemptLimit = attempts < 3;

        return enoughDaysPassed && underAttemptLimit;
    }

    private void showUpdateSnackbar() {
        if (!isActivityAlive()) {
            return;
        }

        View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }

        // LENGTH_INDEFINITE keeps the message on screen until the user acts, because the
        // downloaded update waits to be installed.
        Snackbar snackbar = Snackbar.make(rootView,
                activity.getString(R.string.update_success),
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(activity.getString(R.string.restart), v -> onSnackbarAction(snackbar, v));
        snackbar.setActionTextColor(Color.WHITE);

        View snackbarView = snackbar.getView();

        try {
            int bgColor = ContextCompat.getColor(activity, R.color.colorPrimary);
            snackbarView.setBackgroundColor(bgColor);

            TextView tvMessage = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            if (tvMessage != null) {
                tvMessage.setTextColor(Color.WHITE);
                tvMessage.setMaxLines(3);
            }

            // Adds the navigation bar height to the bottom margin so the bar does not cover the
            // snackbar. Layout params that are not margin params are left unchanged.
            int navBarHeight = getNavigationBarHeight();
            ViewGroup.LayoutParams lp = snackbarView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                params.bottomMargin += navBarHeight;
                snackbarView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        snackbar.show();
    }

    private void showFakeUpdateCheck(FakeAppUpdateManager fakeManager) {
        fakeManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> startFakeUpdate(fakeManager, info))
                .addOnFailureListener(e -> {
                    if (e != null) {
                        e.getMessage();
                    }
                });
    }

    private void startUpdateFlow(AppUpdateInfo info, long versionCode) {
        if (!isActivityAlive()) {
            return;
        }

        try {
            updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE_UPDATE);

            int attempts = prefs.getInt("update_attempts", 0);
            // Attempts and the date are recorded only after startUpdateFlowForResult returns
            // without throwing, so a failed start does not use up one of the three prompts.
            prefs.edit()
                    .putInt("update_attempts", attempts + 1)
                    .putLong("last_shown_date", System.currentTimeMillis())
                    .apply();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Any result other than RESULT_OK for REQUEST_CODE_UPDATE shows a toast. Results for other
     * request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_UPDATE && resultCode != Activity.RESULT_OK) {
            if (isActivityAlive()) {
                Toast.makeText(activity, activity.getString(R.string.update_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void unregisterListener() {
        try {
            updateManager.unregisterListener(installListener);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
