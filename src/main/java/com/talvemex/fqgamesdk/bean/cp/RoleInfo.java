package com.talvemex.fqgamesdk.bean.cp;

/**
 * The game's role, as the SDK reports it to its server.
 */
public class RoleInfo {
    private String uid;
    private String gameServerId;
    private String roleLev;
    private String roleName;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
