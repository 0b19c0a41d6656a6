/*
 * The full-screen splash shown over MainActivity from onCreate until the script hides it: a
 * placeholder image, the loading tip and the loading percent. JSBridge changes it on the main
 * thread; dismissSplash(true) closes it for good, dismissSplash(false) only hides it.
 */
package game;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galterix.android.czsg.R;

public class SplashDialog extends Dialog {

    private TextView tipsView;
    private TextView percentView;

    public SplashDialog(MainActivity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash_dialog);
        setCancelable(false);
        tipsView = findViewById(R.id.splash_tips);
        percentView = findViewById(R.id.splash_percent);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash(boolean isClose) {
        if (isClose) {
            dismiss();
        } else {
            hide();
        }
    }

    public void setTips(String[] tips) {
        tipsView.setText(TextUtils.join("\n", tips));
    }

    public void setFontColor(int color) {
        tipsView.setTextColor(color);
        percentView.setTextColor(color);
    }

    public void setBackgroundColor(int color) {
        findViewById(R.id.splash_root).setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        percentView.setText(percent + "%");
    }

    public void showTextInfo(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        tipsView.setVisibility(visibility);
        percentView.setVisibility(visibility);
    }
}
