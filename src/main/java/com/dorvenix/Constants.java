/*
 * Holds app-wide settings as static fields: placeholder SDK keys, the game id, the server base
 * URL, the active login type with its two codes, and a relaunch flag that MainActivity reads and
 * writes.
 */
package com.dorvenix;

public class Constants {

    /**
     * MainActivity sets this to true before relaunching for a missing game URL, so a second
     * missing URL in the same process stops there.
     */
    public static boolean isReLoad = false ;

    public static String gameid() {
        return "1020";
    }

    public static final boolean isDebug = false ;

    public static final String bugly_ID = "YOUR_BUGLY_APP_ID";
    public static final String gameid ="1020";
    public static String UmSecret = "YOUR_UMENG_SECRET";
    public static String UM_ID = "YOUR_UMENG_APP_KEY";
    public static String channel = "test";


    public static  final String feedback_ID = "YOUR_FEEDBACK_APP_ID";
    public static String JL_ID = "YOUR_APPLOG_APP_ID";



    public static  final String APP_ID = "YOUR_WX_APP_ID";

    // 游戏服务器地址，请求路径接在其后
    public static String baseUrl = "https://YOUR_GAME_SERVER/";

    // 登录方式：微信 6 游客 4
    public static int loginType = 4;
    public static final int guestType = 4;
    public static final int wxType = 6 ;

    public static  final String appName  = "爱玩连连消";
}
