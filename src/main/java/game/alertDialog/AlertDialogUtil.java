/*
 * Builds and shows a two-button alert. It is not cancelable: every caller offers its own two
 * buttons and keeps the returned dialog to cancel it.
 */
package game.alertDialog;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogUtil {

    public static AlertDialog alertDialog(Context context, String title, String msg,
                                          AlertDialogButton positiveBtn, AlertDialogButton negativeBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveBtn.text, positiveBtn.onClickListener);
        builder.setNegativeButton(negativeBtn.text, negativeBtn.onClickListener);
        return builder.show();
    }
}
