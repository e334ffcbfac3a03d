/*
 * Static login and device fields shared across the app. WXHelper.refreshTokenData fills uid,
 * token, openid, nickName, headImgUrl and isNew, and setAccess_token fills access_token and openid
 * from a token reply. Until then they hold "" or 0.
 */
package com.dorvenix.data;

import com.dorvenix.awllx.utils.Utils;

/**
 * <p>描述：登录及设备信息</p>
 */
public class LoginData {

    public static String openid = "";
    public static String nickName = "";
    public static String headImgUrl = "";
    public static String oaid = "";
    public static String deviceId = "";
    public static String netType = "";
    public static String macAddress = "";
    public static String access_token = "";

    public static int uid = 0;
    public static String token = "";
    public static String goldKey = "";
    public static int isNew = 0;  //是否新用户 0|1

    /**
     * @param data api/wxtoken 返回的 data：{"access_token":"..","openid":".."}
     */
    public static void setAccess_token(String data) {
        access_token = Utils.getJsonStr(data, "access_token");
        // openid is also written by WXHelper.refreshTokenData, so whichever runs last wins.
        openid = Utils.getJsonStr(data, "openid");
    }
}
