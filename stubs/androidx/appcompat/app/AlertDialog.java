// Stand-in for the AndroidX appcompat library (not served here): AlertDialog, the platform
// AlertDialog, with a Builder that fills it.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final AlertDialog dialog;

        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            dialog = new AlertDialog(context, themeResId);
        }

        @NonNull
        public Builder setTitle(@StringRes int titleId) {
            return setTitle(dialog.getContext().getText(titleId));
        }

        @NonNull
        public Builder setTitle(@Nullable CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        @NonNull
        public Builder setMessage(@StringRes int messageId) {
            return setMessage(dialog.getContext().getText(messageId));
        }

        @NonNull
        public Builder setMessage(@Nullable CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        @NonNull
        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        @NonNull
        public Builder setPositiveButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener) {
            return setPositiveButton(dialog.getContext().getText(textId), listener);
        }

        @NonNull
        public Builder setPositiveButton(@Nullable CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        @NonNull
        public Builder setNegativeButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        @NonNull
        public AlertDialog create() {
            // create() returns the one dialog made in the constructor, so calling it again gives
            // the same object, while the library's Builder makes a new AlertDialog on each
            // create().
            return dialog;
        }

        @NonNull
        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
