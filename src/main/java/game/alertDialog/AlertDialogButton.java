/*
 * The text and click listener of one alert button.
 */
package game.alertDialog;

import android.content.DialogInterface;

public class AlertDialogButton {
    public String text;
    public DialogInterface.OnClickListener onClickListener;

    public AlertDialogButton(String text, DialogInterface.OnClickListener onClickListener) {
        this.text = text;
        this.onClickListener = onClickListener;
    }
}
