/*
 * Holds one role report that the game fills through setters and passes to uploadRoleInfo. The
 * getters for roleId, roleName, zoneName, profession, gender and balanceName use emptyWithWu to
 * swap an empty or null value for "无". zoneId, type, dyUserId, extra and all the number fields
 * come back exactly as set. The nested TYPE class lists four string constants for the report type:
 * entering a server, leaving it, creating a role and levelling up.
 */
package com.melvilia.gamesdk.openapi;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 角色信息实体类
 */
public class DyRoleInfo implements Serializable {

    /**
     * Keeps the serialized form stable across class changes; changing it breaks reading instances
     * serialized before.
     */
    private static final long serialVersionUID = 7018586345735158926L;

    /**
     * 角色ID
     */
    private String roleId;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 角色等级
     */
    private int    roleLevel;
    /**
     * 区服ID
     */
    private String zoneId;
    /**
     * 区服名称
     */
    private String zoneName;

    /** 职业ID*/
    private int professionId;

    /**
     * Text form of the profession, stored separately from the numeric professionId; getProfession
     * returns "无" when it is empty.
     */
    private String profession;
    /** 性别 */
    private String gender;
    /** 上报类型 */
    private String type;
    /** vip等级*/
    private int vip;
    /** 战斗力*/
    private long power;
    /** 元宝余额ID */
    private int balanceId;
    /** 元宝余额名称 */
    private String balanceName;
    /** 元宝余额数量 */
    private int balanceNum;
    /** 是否转生 */
    private int turn;

    private String dyUserId;

    private String extra;

    public String getType() {
        return type;
    }

    /**
     * Accepts any string; nothing here checks it against the TYPE constants.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Unlike getZoneName here and DyPayInfo.getZoneId, this returns the stored value without the
     * "无" substitution, so it can be null.
     */
    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return emptyWithWu(zoneName);
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return emptyWithWu(roleId);
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return emptyWithWu(roleName);
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return emptyWithWu(profession);
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return emptyWithWu(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public String getBalanceName() {
        return emptyWithWu(balanceName);
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public int getBalanceNum() {
        return balanceNum;
    }

    public void setBalanceNum(int balanceNum) {
        this.balanceNum = balanceNum;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public String getDyUserId() {
        return dyUserId;
    }

    public void setDyUserId(String dyUserId) {
        this.dyUserId = dyUserId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns "无" for both null and "". A value made only of spaces is not empty to
     * TextUtils.isEmpty and is returned as is.
     */
    private String emptyWithWu(String text){
        if(TextUtils.isEmpty(text)){
            return "无";
        }
        return text;
    }

    /**
     * Holds only constants, which are read as DyRoleInfo.TYPE.ENTER_SERVER and so on without any
     * instance of either class.
     */
    public class TYPE{
        /** 登录 */
        public final static String ENTER_SERVER = "enterServer";
        /** 退出 */
        public final static String EXIT_SERVER = "exitServer";
        /** 创建角色 */
        public final static String CREATE_ROLE = "createRole";
        /** 等级提升 */
        public final static String LEVEL_UP = "levelUp";
    }
}
