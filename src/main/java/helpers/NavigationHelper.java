package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public abstract class NavigationHelper {

    public static void callActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * Works from any context, an activity or not, by starting the screen in a new task when needed.
     */
    public static void callStartActivityFromOutsideOfAnActivity(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
