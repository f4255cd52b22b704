/*
 * Shows a message dialog with one OK button. The text comes either from a string resource id,
 * which the context resolves before delegating, or from a string.
 */
package app.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with an OK button that calls the listener, if any.
 */
public final class AlertDialogs {
    public static void showAlert(Context context, int messageId, DialogInterface.OnClickListener listener) {
        showAlertText(context, context.getString(messageId), listener);
    }

    /**
     * The listener may be null; the OK button then only dismisses the dialog, as AlertDialog does
     * by default.
     */
    public static void showAlertText(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
