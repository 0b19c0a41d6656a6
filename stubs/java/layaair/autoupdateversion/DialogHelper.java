/*
 * Small working replacement for the engine maker's dialog helper (not published): shows a
 * confirm alert; the cancel button is added only when it has a text.
 */
package layaair.autoupdateversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    public static void Confirm(Context context, String title, String msg, String okText,
                               DialogInterface.OnClickListener onOk, boolean cancelable,
                               String cancelText, DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(okText, onOk);
        if (cancelText != null && !cancelText.isEmpty()) {
            builder.setNegativeButton(cancelText, onCancel);
        }
        builder.show();
    }
}
