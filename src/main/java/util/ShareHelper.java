/*
 * Builds a plain-text send intent and asks the package manager which activities would handle it.
 * It collects those from packages starting with com.facebook., then opens a chooser that is told
 * to hide them.
 */
package util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareHelper {

    /**
     * Opens a chooser, titled with the app's name, that shares text with subject; the apps of
     * Facebook's packages are left out of it.
     */
    public static void shareWithoutFacebook(Activity activity, ApplicationInfo appInfo, String text, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);

        List<ComponentName> excluded = new ArrayList<>();
        // Querying with the same intent returns the apps the chooser would list, so only those are
        // checked.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(send, 0)) {
            if (info.activityInfo.packageName.startsWith("com.facebook.")) {
                excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }

        // The chooser's title is the app's label.
        Intent chooser = Intent.createChooser(send, appInfo.loadLabel(activity.getPackageManager()));
        // With no matches the array is empty and nothing is hidden.
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
        activity.startActivity(chooser);
    }
}
