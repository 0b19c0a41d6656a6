/*
 * Holds the game's order for one purchase, filled in by the game through the setters.
 * RequestBodyFactory.buildPayBody writes it with Gson's default settings, so each field name is
 * the JSON key the SDK server receives and fields left null are left out of the body.
 * PaymentRecorder reads the bill number, uid, server id and product code back when it logs a paid
 * order.
 */
package com.talvemex.fqgamesdk.bean.cp;

/**
 * The game's order, as the SDK sends it to its server to create a store order.
 */
public class PaymentInfo {
    /**
     * Read back by PaymentRecorder as the logged product; its name is also the body key.
     */
    private String productCode;
    /**
     * Kept as text, so the amount goes to the server exactly as the game wrote it, e.g. "0.99".
     */
    private String orderAmount;
    private String subject;
    private String roleName;
    /**
     * The game's own bill number, logged by PaymentRecorder so a paid order can be matched to it.
     */
    private String cpBillNo;
    private String uid;
    private String serverId;
    private String extraInfo;
    private String remark;
    private String roleLevel;
    private String roleId;
    private String serverName;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
