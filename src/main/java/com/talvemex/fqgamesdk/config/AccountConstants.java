package com.talvemex.fqgamesdk.config;

/**
 * Account values shared inside the SDK.
 */
public class AccountConstants {
    /**
     * The uid of the logged-in account, set by FqGame.login; Play billing carries it on each
     * purchase.
     */
    public static String obfuscatedAccountId = "";
}
