/*
 * Holds the data for one role event sent through submitExtraData. dataType picks the event from
 * the TYPE_ constants, and the other fields describe the role, its server and its spending. The
 * object is filled through the full constructor or the setters. toMap turns every field into a
 * string map, while toString prints only some of them.
 */
package com.zensatra.sdk.open;

import java.util.HashMap;

public class RoleExtraData {
    /**
     * Values for dataType, 1 to 7. Nothing in the class checks dataType against them, and the
     * no-arg constructor leaves it 0.
     */
    public static final int TYPE_SELECT_SERVER = 1;// 选取服务器
    public static final int TYPE_CREATE_ROLE = 2;// 创建角色
    public static final int TYPE_ENTER_GAME = 3;// 进入游戏
    public static final int TYPE_END_COURSE = 4;// 完成教程
    public static final int TYPE_LEVEL_UP = 5;// 升级
    public static final int TYPE_LOGOUT = 6;// 登出，退出
    public static final int TYPE_EXIT_GAME = 7;// 退出游戏

    private int dataType;// 扩展数据类型
    private String roleID;// 角色ID
    private String roleName;// 角色名称
    private String roleLevel;// 角色等级
    private String serverID;// 所在服务器
    private String serverName;// 所在服务器
    private int moneyNum;// 角色所拥有的游戏内货币数量
    private String vipLevel;// 角色VIP等级
    private String guild;// 角色所属帮会名称
    private int totalConSume;// 历史消费
    private int totalRecharge;
    private String roleCreatTime;
    /**
     * Boxed, so it can be null, and toMap then writes "null" for it.
     */
    private Long onlineLength;

    public RoleExtraData() {
        super();
    }

    /**
     * roleCreatTime is the fifth argument, before serverID. Both are Strings, so swapping them
     * compiles but stores each in the other field.
     */
    public RoleExtraData(int dataType, String roleID, String roleName,
                         String roleLevel, final String roleCreatTime, String serverID, String serverName,
                         int moneyNum, String vipLevel, String guild,
                         int totalConSume, int totalRecharge, Long onlineLength) {
        super();
        this.dataType = dataType;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;// vipLevel
        this.roleCreatTime = roleCreatTime;
        this.serverID = serverID;
        this.serverName = serverName;
        this.moneyNum = moneyNum;
        this.onlineLength = onlineLength;// 在线时长
        this.guild = guild;// 帮会信息
        this.totalConSume = totalConSume;// 历史消费
        this.totalRecharge = totalRecharge;// 历史充值
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public Long getOnlineLength() {
        return onlineLength;
    }

    public void setOnlineLength(Long onlineLength) {
        this.onlineLength = onlineLength;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGuild() {
        return guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public int getTotalConSume() {
        return totalConSume;
    }

    public void setTotalConSume(int totalConSume) {
        this.totalConSume = totalConSume;
    }

    public int getTotalRecharge() {
        return totalRecharge;
    }

    public void setTotalRecharge(int totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public String getRoleCreatTime() {
        return roleCreatTime;
    }

    public void setRoleCreatTime(String roleCreatTime) {
        this.roleCreatTime = roleCreatTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("");
        // The label reads UserExtraData, and vipLevel, guild, totalConSume, totalRecharge and
        // roleCreatTime are left out, so the output shows only type, ids, names, level, money and
        // online length.
        sb.append("UserExtraData [dataType=").append(dataType).append(", roleID=").append(roleID).append(", roleName=")
                .append(roleName).append(", roleLevel=").append(roleLevel).append(", serverID=").append(serverID).append(", serverName=").append(serverName)
                .append(", moneyNum=").append(moneyNum).append(", onlineLength=").append(onlineLength).append("]");
        return sb.toString();
    }

    /**
     * Builds thirteen entries keyed by field name. Each value uses + "", so null strings and a
     * null onlineLength become "null" and ints become decimal text. For example, roleID null and
     * moneyNum 250 give roleID "null" and moneyNum "250".
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("dataType", dataType + "");
        hashMap.put("roleID", roleID + "");
        hashMap.put("roleName", roleName + "");
        hashMap.put("roleLevel", roleLevel + "");
        hashMap.put("roleCreatTime", roleCreatTime + "");
        hashMap.put("serverID", serverID + "");
        hashMap.put("serverName", serverName + "");
        hashMap.put("moneyNum", moneyNum + "");
        hashMap.put("vipLevel", vipLevel + "");
        hashMap.put("guild", guild + "");
        hashMap.put("totalConSume", totalConSume + "");
        hashMap.put("totalRecharge", totalRecharge + "");
        hashMap.put("onlineLength", onlineLength + "");
        return hashMap;
    }
}
