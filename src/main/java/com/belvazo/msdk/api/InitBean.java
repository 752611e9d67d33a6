/*
 * Holds the channel's init parameters as plain properties that the game sets before the channel is
 * built; nothing checks the values on the way in or out.
 */
package com.belvazo.msdk.api;

/**
 * 渠道初始化参数，由游戏填写
 */
public class InitBean {

    private String merchantId;
    private String appid;
    private String serverId;
    private String appkey;
    /**
     * Stays 0 when setUcDebug is never called, since an int field cannot be left unset.
     */
    private int ucDebug;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getUcDebug() {
        return ucDebug;
    }

    public void setUcDebug(int ucDebug) {
        this.ucDebug = ucDebug;
    }
}
