/*
 * Holds one payment request that the game fills through setters and passes to the pay call. Most
 * getters return the stored value as is. getZoneId and getZoneName swap an empty or null value for
 * the placeholder "无", and getProductIntroWithAppName falls back to the app name. toJsonObject
 * writes only seven of the fields, under its own key names.
 */
package com.melvilia.gamesdk.openapi;

import android.text.TextUtils;

import com.melvilia.gamesdk.util.AppIdentity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 充值信息实体类
 */
public class DyPayInfo implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after the class changes;
     * changing it makes such stored data unreadable.
     */
    private static final long serialVersionUID = -8643642549747187167L;

    /** 游戏订单号 */
    private String gameOrderId;
    /** 充值金额 */
    private long    amount;
    /** 角色ID */
    private String roleId;
    /** 角色名称 */
    private String roleName;
    /** 商品ID */
    private String productId;
    /** 平台订单号 */
    private String orderId;
    /** 游戏区服 ID */
    private String zoneId;
    /** 游戏区服名称 */
    private String zoneName;
    /** 战斗力 */
    private long   power;
    /** vip等级 */
    private int    vip;
    /** 角色等级 */
    private int    roleLevel;
    /** 是否转生 */
    private int    turn;
    /** 商品简介 */
    private String productIntro;

    /**
     * Kept only in this object; toJsonObject does not write it.
     */
    private String extra;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getZoneId() {
        return emptyWithWu(zoneId);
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so setZoneId(null) and setZoneId("") both make
     * getZoneId return "无", while a value of " " is returned unchanged.
     */
    private String emptyWithWu(String text){
        if(TextUtils.isEmpty(text)){
            return "无";
        }
        return text;
    }

    /**
     * 商品简介，为空时返回应用名称
     */
    public String getProductIntroWithAppName() {
        // Falls back the same way for null and "": an unset introduction yields
        // AppIdentity.getAppName(). toJsonObject does not use this fallback and writes the raw
        // field instead.
        if (TextUtils.isEmpty(productIntro)) {
            return AppIdentity.getAppName();
        }
        return productIntro;
    }

    public String getProductInro() {
        return productIntro;
    }

    public void setProductInro(String productIntro) {
        this.productIntro = productIntro;
    }

    /**
     * Writes raw fields, so the "无" placeholders do not apply. Android's JSONObject.put drops a
     * key whose value is null, so string fields that were never set are simply missing from the
     * result.
     */
    public JSONObject toJsonObject(){
        JSONObject json = new JSONObject();

        try{
            json.put("orderNum",orderId);           //平台订单号
            json.put("gameOrderNo",gameOrderId);    //游戏订单号

            json.put("productId",productId);        //商品id
            json.put("productIntro",productIntro);  //商品简介

            json.put("roleId",roleId);              //角色ID
            json.put("roleName",roleName);          //角色名称
            json.put("crashFee",amount);            //订单金额
        }catch (Exception e){
            // Any failure is only printed, and the object is still returned with whatever keys
            // were put before it.
            e.printStackTrace();
        }

        return json;
    }
}
