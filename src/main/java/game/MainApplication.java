/*
 * After the base class's own setup, starts the shared network monitor so that connectivity changes
 * can be delivered across the app.
 */
package game;

import com.talvemex.fqgamesdk.app.FqApplication;

import game.network.NetWorkManager;

public class MainApplication extends FqApplication {

    public int count = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        NetWorkManager.getInstance().init(this);
    }
}
