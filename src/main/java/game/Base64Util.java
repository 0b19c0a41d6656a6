/*
 * Decodes the Base64 part of a config.json body that is sent as "encryption" + Base64.
 */
package game;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
