package com.talvemex.fqgamesdk.result;

/**
 * Told when the SDK lets the game exit.
 */
public interface OnExitListener {
    void onExit();
}
