/*
 * Shows a modal notice styled with CoppaAlertTheme that has a single OK button.
 * setCancelable(false) stops back presses and outside taps from closing it, so tapping OK is the
 * only way to close it.
 */
package ru.pelraro.mrgservice.coppa.internal.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;

import ru.pelraro.mrgservice.mrgsgdpr.R;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class AlertUtils {

    public static void showAlert(@NonNull final Activity activity, @NonNull String title, @NonNull String message) {
        new AlertDialog.Builder(activity, R.style.CoppaAlertTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only dismisses; nothing is reported back to the caller when the user
                        // taps OK.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
