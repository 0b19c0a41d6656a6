/* Stand-in for the ironSource SDK's IronSourceError (not available from any registry here). */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() { return "IronSourceError{code=" + code + ", message=" + message + "}"; }
}
