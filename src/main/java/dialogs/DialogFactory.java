/*
 * Builds an indeterminate loading dialog through a small fluent builder. The setters only record
 * the context, message and cancel flag. create puts them together into a platform AlertDialog with
 * a progress bar as its content view.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Builds the loading dialog: a spinning progress bar with a message.
 */
public abstract class DialogFactory {

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * setContext must be called first, since both the progress bar and the dialog are built
         * from the context. cancelable defaults to false when never set.
         */
        public AlertDialog create() {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setPadding(0, 32, 0, 32);
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setView(progressBar)
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
