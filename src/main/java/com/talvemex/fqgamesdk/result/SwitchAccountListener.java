package com.talvemex.fqgamesdk.result;

/**
 * Told when the account was logged out to switch to another one.
 */
public interface SwitchAccountListener {
    void onLogout();
}
