/*
 * Shows a non-cancellable remove-ads dialog with a title that includes the callback's price, a
 * purchase button that runs the callback's purchase action, and a cancel button; any failure while
 * building it is printed and no dialog appears.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import j.a.core.LayoutIds;
import j.a.core.StringIds;
import j.a.core.ViewIds;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RemoveAdsDialog {

    public interface RemoveAdsCallback {
        String getPrice();
        void onPurchaseClicked();
    }

    public static void showRemoveAdsDialog(Context context, RemoveAdsCallback callback) {
        // With a null context or callback, nothing is shown.
        if (context == null || callback == null) {
            return;
        }

        try {
            View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_remove_ads, null);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(dialogView)
                    .create();

            // Back presses and outside taps cannot close it; only the two buttons dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Without a price the generic title is shown
            String price = callback.getPrice();
            TextView title = dialogView.findViewById(ViewIds.dialog_title);
            // Example: price "2.99" is inserted into the dialog_title_remove_ads format using US
            // locale rules; a null or empty price uses the remove_ads string.
            title.setText(StringUtils.isEmpty(price) ? context.getString(StringIds.remove_ads) : String.format(Locale.US, context.getString(StringIds.dialog_title_remove_ads), price));

            dialogView.findViewById(ViewIds.btn_purchase).setOnClickListener(view -> {
                view.playSoundEffect(AudioManager.FX_KEY_CLICK);

                // The purchase action runs before dismissal, after the click sound.
                callback.onPurchaseClicked();
                dialog.dismiss();
            });

            dialogView.findViewById(ViewIds.btn_cancel).setOnClickListener(view -> {
                view.playSoundEffect(AudioManager.FX_KEY_CLICK);

                dialog.dismiss();
            });

            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent window background, so only the inflated layout's own drawing shows.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
