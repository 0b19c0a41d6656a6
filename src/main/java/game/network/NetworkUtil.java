/*
 * Reads the active network from ConnectivityManager, and opens the system's network settings for
 * a result that MainActivity.onActivityResult resumes from.
 */
package game.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtil {

    public static NetWorkState getNetworkType(Context context) {
        NetWorkState state = new NetWorkState();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return state;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                state.networkType = NetworkType.NETWORK_WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                state.networkType = NetworkType.NETWORK_MOBILE;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                state.networkType = NetworkType.NETWORK_ETHERNET;
                break;
            default:
                state.networkType = NetworkType.NETWORK_UNKNOWN;
                break;
        }
        state.isAvailable = info.isAvailable();
        state.isConnected = info.isConnected();
        return state;
    }

    public static void settingNetwork(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
