/*
 * Both public methods go through show and differ only in duration and edge: a short toast at the
 * top or a long one at the bottom.
 */
package helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows short messages at the top or the bottom of the screen.
 */
public abstract class ToastHelper {

    public static void showShortTop(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.TOP);
    }

    public static void showLongBottom(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    private static void show(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        // The toast is centred across the screen and moved 100 pixels inward from the chosen edge.
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }
}
