/*
 * The engine's view of the host: handed to the engine plugin in MainActivity.initEngine before any
 * option is set.
 */
package game;

import layaair.game.IMarket.IPluginRuntimeProxy;

public class RuntimeProxy implements IPluginRuntimeProxy {

    private MainActivity mMainActivity;

    public RuntimeProxy(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }
}
