/*
 * Lazily created singleton that holds the raw login text, plus static game and tip-page URLs set
 * from a config JSON. Ad config is passed unchanged to AdConstants.initAdData, and its
 * JSONException reaches the caller.
 */
package com.dorvenix.data;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.utils.Utils;

import org.json.JSONException;

/**
 * <p>描述：游戏配置与玩家信息</p>
 */
public class PcSdkData {

    private static PcSdkData instance = null;

    public static String gameUrl = "";      //游戏地址
    public static String miniGameUrl = "";  //提示页地址

    /**
     * Holds the raw login reply as given to refreshTokenData; it is "" until the first login.
     */
    private String userInfo = "";

    /**
     * Synchronized so that concurrent first calls from different threads create only one instance.
     */
    public static synchronized PcSdkData getInstance() {
        if (instance == null) {
            instance = new PcSdkData();
        }
        return instance;
    }

    /**
     * @param data api/game/channel/config 返回的 data（含 "ad"、"switch"）
     */
    public void setAdData(String data) throws JSONException {
        AdConstants.initAdData(data);
    }

    /**
     * @param gameConfig {"gameUrl":"..","miniGameUrl":".."}
     */
    public void setGameConfig(String gameConfig) {
        gameUrl = Utils.getJsonStr(gameConfig, "gameUrl");
        miniGameUrl = Utils.getJsonStr(gameConfig, "miniGameUrl");
    }

    /**
     * @param data 登录时保存的玩家信息
     */
    public void setUserInfo(String data) {
        userInfo = data;
    }

    public String getUserInfo() {
        return userInfo;
    }
}
