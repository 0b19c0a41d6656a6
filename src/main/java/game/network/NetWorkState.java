/*
 * One network state as NetWorkManager hands it to its listeners.
 */
package game.network;

public class NetWorkState {
    public NetworkType networkType = NetworkType.NETWORK_NO;
    public boolean isAvailable = false;
    public boolean isConnected = false;
}
