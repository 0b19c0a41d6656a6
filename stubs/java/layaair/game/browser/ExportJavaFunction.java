/*
 * Stand-in for the engine's bridge into the game's script (the engine is not published): instead
 * of calling a script function it hands each message to whoever listens (the start prints them)
 * and logs it.
 */
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {

    public interface Listener {
        void onCall(String method, String value);
    }

    public static Listener listener = null;

    public static void CallBackToJS(Class<?> owner, String method, Object value) {
        Log.i("ExportJavaFunction", owner.getSimpleName() + "." + method + " " + value);
        if (listener != null) {
            listener.onCall(method, String.valueOf(value));
        }
    }
}
