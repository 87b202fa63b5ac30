/*
 * Mutable holder for payment parameters that the game fills in before a payment. price and
 * roleLevel are ints that default to 0, and the other fields are strings that default to null. vip
 * and time have setters only, so this class never returns them.
 */
package com.zensatra.sdk.open;

/**
 * 支付参数。
 */
public class PayParams {

    private String productId;
    /**
     * An int, so fractional amounts can't be stored.
     */
    private int price;
    private String productName;
    private String productDesc;
    private String serverId;
    private String serverName;
    private int roleLevel;
    private String roleId;
    private String roleName;
    private String vip;
    private String extension;
    private String time;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
