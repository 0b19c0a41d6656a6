/*
 * Stand-in for the game engine's host-proxy type (the engine is not published). The app hands its
 * proxy to the engine; the stand-in engine calls nothing on it.
 */
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
