package com.talvemex.fqgamesdk.bean.cp;

/**
 * The signed-in account, handed to the game after a login.
 */
public class LoginInfo {
    private String uid;
    private String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
