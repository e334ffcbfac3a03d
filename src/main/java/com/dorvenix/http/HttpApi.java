/*
 * Wraps the app's calls to its game server: each public method fills a shared parameter map, signs
 * it and posts it through HttpUtils, then parses the JSON reply, where an integer "code" of 0
 * means success. Every request method must first call paramsSign to reset signMap with sign_type,
 * gameid, channel and a timestamp, then add its own fields, and only then call getBaseParms, which
 * hashes the sorted fields and serializes the map. Login chains several calls: wxLogin obtains a
 * WeChat auth code, getAccessToken trades it for a token, and login or bindGuestToWx use that
 * token, with results going to WXHelper and LoginData. Several methods retry failed replies
 * through counters kept on the singleton, and a Handler loop reports online time every ten
 * seconds.
 */
package com.dorvenix.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvenix.BaseActivity;
import com.dorvenix.Constants;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.utils.Utils;
import com.dorvenix.awllx.wx.WXHelper;
import com.dorvenix.awllx.wx.WxCallback;
import com.dorvenix.awllx.wxapi.WXEntryActivity;
import com.dorvenix.data.LoginData;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.inter.IUserInfo;
import com.dorvenix.report.AppReport;
import com.dorvenix.utils.DateUtil;
import com.dorvenix.utils.LogUtil;
import com.dorvenix.utils.MD5Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import recommend.RecommendedData;

/**
 * <p>描述：网络请求api</p>
 */

public class HttpApi implements IParams{

    /**
     * These three values are added in getBaseParms after the signature is computed, so they are
     * sent with every request but are not covered by the sign.
     */
    public static String ver = "2.4.2";  //版本号
    public static String dever = Build.VERSION.RELEASE+"";  //设备系统版本号
    public static String dev = "Android";  //设备

    /**
     * Created lazily by getInstance; all per-request state below lives on this one object, so
     * requests built at the same time share it.
     */
    private static HttpApi instance = null;

    private String sign = null;
    /**
     * Parameters of the request being built: paramsSign replaces it with a fresh map, the request
     * method adds its fields, and getBaseParms adds the signature and device fields before
     * serializing it.
     */
    private Map signMap = new HashMap();
    private String time_stamp = null;
    /**
     * Sent as the sign_type field and included in the hashed text; the hash itself is always
     * computed with MD5Utils.digest.
     */
    private String sign_type = "md5";
    /**
     * Copied from Constants when the singleton is constructed, so a later change to
     * Constants.gameid or Constants.channel does not reach requests.
     */
    private String gameid = Constants.gameid;
    private String channel = Constants.channel;

    /**
     * Guard shared by wxLogin and the token and bind callbacks: it is set true once an auth code
     * is being exchanged and set false again on the failure replies of getAccessToken, login and
     * bindGuestToWx, so a second WeChat response cannot start a parallel exchange.
     */
    public static boolean isLogin =false;  //是否正在进行微信登录

    /**
     * Retry counter for addGold; it is static, so retries of different addGold calls in flight
     * draw on the same budget.
     */
    public static int addGoldCount = 0;

    /**
     * Per-endpoint failure counters for the retry limits in getGameConfig, login and
     * appStartReport; each is reset to 0 only when its request succeeds.
     */
    private int getConfigCount =0;
    private int loginCount =0;
    private int appStart =0;

    /**
     * Built during class initialization with the no-argument constructor, so it binds to the
     * Looper of the thread that first loads HttpApi; that thread must have a Looper or class
     * loading fails.
     */
    private static Handler handler = new Handler();
    /**
     * The current online-time task, kept so that stopRunnable can cancel it before a new one is
     * scheduled.
     */
    private static Runnable runnable =null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static HttpApi getInstance(){
        if (instance == null) {
            synchronized (HttpApi.class) {
                if (instance == null) {
                    instance = new HttpApi();
                }
            }
        }
        return instance;
    }

    public void HttpApi(){
    }

    /**
     * 初始化设备信息
     */
    public void initAndroidData(){

        // Caches the device identifiers in LoginData; login(guestType) hashes LoginData.deviceId,
        // so this must run first, or the text "null" is hashed in its place.
        LoginData.deviceId = Utils.getDeviceId();
        LoginData.netType = Utils.getNetWorkType();
        LoginData.macAddress = Utils.getMacAddress();
    }

    /**
     *  版本更新信息获取
     */
    public void getVersionInfo( final IHttpCallback cb){

        // Only the base fields are sent, and the raw reply goes to cb without its code being
        // checked.
        paramsSign();
        HttpUtils.postRequest("api/v2/app/update",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi getVersionInfo=",msg);
                cb.httpCallback(msg);
            }
        });
    }

    /**
     * 参数及配置文件更新
     */
    public void getGameConfig( final IHttpCallback cb){

        paramsSign();
        HttpUtils.postRequest("api/game/channel/config",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  getGameConfig ",msg);
                // Every reply here is JSON with an integer code; getInt throws JSONException out
                // of the callback when the key is missing.
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                // A non-zero code repeats the whole request up to three more times: failures 1 to
                // 3 call getGameConfig again, and the fourth shows a toast. The counter is reset
                // only on success, so after that a later call toasts on its first failure.
                if (code != 0) {
                    getConfigCount++;
                    if (getConfigCount<=3){
                        getGameConfig(cb);
                    }else {
                        // Posted to the main Looper so the toast is shown on the UI thread,
                        // whichever thread delivers the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseActivity.getCurrentActivity(), "获取配置失败，请重试！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    getConfigCount = 0;
                    // The whole data object is stored as ad data and its gameConfig string
                    // separately; a missing gameConfig key throws before anything is stored or cb
                    // is called.
                    String data = jsonObject.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    String gameConfig = dataObject.getString("gameConfig");
                    PcSdkData.getInstance().setAdData(data);
                    PcSdkData.getInstance().setGameConfig(gameConfig);
                    cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 获取access_token
     * @param code 微信code
     * */
    public void getAccessToken( String code){
        paramsSign();
        // The WeChat auth code goes in as "code" and is signed like every other field.
        signMap.put("code",code);

        HttpUtils.postRequest("api/wxtoken",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                // On failure only the isLogin guard is cleared, so a later WeChat response can
                // start another exchange; nothing else is told of the failure.
                if (code != 0) {
                    isLogin =false;
                }else{
                    LoginData.setAccess_token(jsonObject.getString("data"));
                    // The token is stored in every success case, but login starts automatically
                    // only when the configured login type is WeChat.
                    if (Constants.loginType ==Constants.wxType){
                        login(Constants.wxType);
                    }
                }
            }
        });
    }


    /**
     * Variant used by the bind flow through wxLogin: on success it binds the current guest account
     * instead of logging in, and cb later gets the bind result; if the token request fails, cb is
     * never called.
     */
    public void getAccessToken( String code, final IHttpCallback cb){
        paramsSign();
        signMap.put("code",code);

        HttpUtils.postRequest("api/wxtoken",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject jsonObject = new JSONObject(msg);
                Log.e("HttpApi  data success  ",msg);

                int code = jsonObject.getInt("code");
                if (code != 0) {
                    isLogin =false;
                }else{
                    LoginData.setAccess_token(jsonObject.getString("data"));
                    bindGuestToWx(cb);
                }
            }
        });
    }

    /**
     *  登录，type = 4 游客登录，type = 6 微信登录
     * @param type 登录类型
     * */
    public void login(final int type ) {

        paramsSign();
        // typ selects the login mode on the server; the same value drives the switch below and is
        // reused by the retries.
        signMap.put("typ",type);

        try {
            JSONObject loginData = new JSONObject();
            // Only the guest and WeChat types fill loginData; any other type sends an empty
            // logindata object.
            switch (type){
                case Constants.guestType:{
                    // 游客登录，imei = md5(gameid + deviceId + oaid)
                    String deviceId =    LoginData.deviceId ;
                    // Example: gameid() "12", deviceId "abc" and oaid "x9" give "12abcx9", and its
                    // MD5 is sent as imei, so the value stays the same for the same device and
                    // OAID.
                    String imeiStr = Constants.gameid() + deviceId + LoginData.oaid;


                    Log.e("HttpApi gameid()=",Constants.gameid());
                    Log.e("HttpApi login imei=",deviceId);
                    Log.e("HttpApi login oaid=",LoginData.oaid+"");

                    Log.e("HttpApi login imeiStr=",imeiStr);
                    String imeiMd5 = MD5Utils.digest(imeiStr);
                    Log.e("HttpApi login imeiMd5=",imeiMd5);
                    loginData.put("imei",imeiMd5);
                    AppReport.report("conversion","loginGuest");
                }
                break;
                case Constants.wxType:{
                    // 微信登录 typ 6：access_token openid
                    loginData.put("access_token",LoginData.access_token);
                    loginData.put("openid",LoginData.openid);
                }break;
                default:
                    break;
            }
            // The nested JSONObject is kept as a map value: sortMapByKey signs its JSON text and
            // getBaseParms serializes it as a nested object.
            signMap.put("logindata", loginData);
            // This top-level imei is the raw device ID, unlike the hashed imei inside logindata.
            signMap.put("imei", LoginData.deviceId);
            signMap.put("net", Utils.getNetWorkType());
            signMap.put("mac", Utils.getMacAddress());
        } catch (JSONException e) {
        }

        HttpUtils.postRequest("api/login",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code != 0) {

                    isLogin = false;
                    // Failures retry the same login type up to three more times and report each
                    // attempt as loginFail1 to loginFail3; the fourth failure shows a toast
                    // instead and the counter stays above 3 until a success.
                    loginCount++;
                    Log.e("HttpApi loginCount=",loginCount+"");
                    if (loginCount<=3){
                        AppReport.report("conversion","loginFail"+loginCount);
                        login(type);
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseActivity.getCurrentActivity(), "登录失败，请重新启动游戏！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                    // On success the counter is cleared and the reply's data string is passed
                    // unparsed to WXHelper.saveTokenData.
                    loginCount =0;
                    String data = jsonObject.getString("data");
                    Log.e("HttpApi saveTokenData=",data);
                    WXHelper.saveTokenData(data);
                }
            }
        });
    }


    /**
     * 刷新Token
     * @param uid     用户ID
     * @param token   游戏服务token
     * @param reftoken 刷新token
     */
    public void refreshToken(int uid, String token,String reftoken,final IUserInfo cb){
        paramsSign();
        signMap.put("uid", uid);
        signMap.put("token", token);
        signMap.put("reftoken", reftoken);
        signMap.put("net", Utils.getNetWorkType());
        signMap.put("mac", LoginData.macAddress);

        signMap.put("imei", Utils.getDeviceId());
        // oaid is signed and sent only when present and not "0".
        if (LoginData.oaid!=null&&LoginData.oaid!=""&&!LoginData.oaid.equals("0")){
            signMap.put("oaid", LoginData.oaid);  //Oaid
        }
        signMap.put("androidid", Utils.getAndroidId());
        signMap.put("imei1", Utils.getIMEI_2());
        // uid is written to LoginData before the request goes out, so it changes even if the
        // refresh fails.
        LoginData.uid = uid;
        HttpUtils.postRequest("api/reftoken",getBaseParms(), new IHttpCallback() {

            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                // A failed refresh falls back to WXHelper.loginByType and cb is not called; on
                // success cb gets the user info PcSdkData holds after refreshTokenData has run.
                if (code != 0) {
                    WXHelper.loginByType();
                    Log.e("HttpApi refToken errrr=",msg);
                }else{
                    WXHelper.refreshTokenData(jsonObject.getString("data"));
                    cb.getUserInfo(PcSdkData.getInstance().getUserInfo());
                }
            }
        });
    }

    /**
     *  wechat  bind
     */
    public  void  bindWx(IHttpCallback callback){
        int bindwx = 0;
        if (WXHelper.sp!=null) {
            // A positive bindwx flag answers the callback at once, on the calling thread, with a
            // locally built {"code":0,...} reply, and no request is sent.
            bindwx = WXHelper.sp.getInt("bindwx",0);
            Log.e("HttpApi   ","bindWx   "+bindwx);
            if (bindwx>0){

                Map map = new HashMap();
                map.put("code",0);
                map.put("msg","成功");
                JSONObject jsonObject = new JSONObject(map);
                try {
                    callback.httpCallback(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // When not yet bound, or when WXHelper.sp is null, WeChat authorization starts; it
                // ends in getAccessToken(code, callback) and then bindGuestToWx.
                wxLogin(callback);
            }
        }else{
            wxLogin(callback);
        }
    }

    /**
     * 游客绑定微信，{@link LoginData#access_token}
     */
    private void bindGuestToWx(final IHttpCallback callback) {
        // uid and token identify the logged-in account; access_token is the one getAccessToken has
        // just stored.
        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("openid", LoginData.openid);
        signMap.put("access_token", LoginData.access_token);

        HttpUtils.postRequest("api/bind/wx",getBaseParms(), new IHttpCallback() {

            @Override
            public void httpCallback(final String jsonStr) throws JSONException {
                JSONObject backData = new JSONObject(jsonStr);
                Log.e("HttpApi   ", " bindGuestToWx" + backData);
                // On failure the error reply goes straight to callback and the isLogin guard is
                // cleared.
                if (backData.getInt("code") != 0) {
                    callback.httpCallback(jsonStr);
                    isLogin =false;

                } else {
                    //记录已绑定微信
                    PreferenceManager.getDefaultSharedPreferences(MainApp.appContext).edit()
                            .putInt("bindwx",1).apply();

                    // After a successful bind the account logs in again as a guest, and the
                    // original callback is deferred into WXHelper.userCallback; when that is
                    // invoked, callback gets the saved bind reply jsonStr, not the result string
                    // it was passed.
                    HttpApi.getInstance().login(Constants.guestType);  //重新登录
                    WXHelper.userCallback = new IUserInfo() {
                        @Override
                        public void getUserInfo(String result) {
                            try {
                                callback.httpCallback(jsonStr);
                                Log.e("HttpApi   ", " 绑定后重新登录" + jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
            }
        });
    }


    /***
     * 微信登录
     * @param cb
     */
    public static void wxLogin(final IHttpCallback cb) {

        // Without WeChat installed the flow ends at once with a toast and isLogin cleared; cb is
        // never called.
        if (Utils.isWechatInstalled()) {
            // The response handler is registered before the auth request is launched, so the
            // SendAuth response that arrives later has a receiver.
            WXHelper.registerWechat(MainApp.appContext, new WxCallback() {

                @Override
                public void wxType(BaseResp resp) {

                    // 1：授权登录响应
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        SendAuth.Resp newResp = (SendAuth.Resp) resp;
                        // If an exchange is already running this response is dropped; otherwise
                        // isLogin is set before the request, so duplicates arriving during the
                        // exchange are dropped too.
                        if (isLogin){
                            return;
                        }
                        String code = newResp.code;
                        isLogin =true;
                        HttpApi.getInstance().getAccessToken(code,cb);
                    }
                }
            });

            // While an exchange is in progress no new authorization request is launched.
            if (isLogin){
                return;
            }
            WXEntryActivity.doWXLogin();
            Log.e("pcGame", "LoginActivity userCallback start   : " + DateUtil.getDataForm());
        } else {
            isLogin =false;
            Toast.makeText(MainApp.appContext, "请安装微信", Toast.LENGTH_LONG).show();
        }
    }


    /**
     *  获取积货币信息
     * */
    public void getMyCoin(final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        HttpUtils.postRequest("api/coin/mycoin",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                // A failure is only logged; cb is called only for a reply with code 0.
                if (code != 0) {
                    Log.e("HttpApi   ", " getMyCoin error");
                } else {
                    cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 获取积货币key值
     * @param cb
     */
    public  void getGoldKey(final IHttpCallback cb){
        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        HttpUtils.postRequest("api/coin/getgoldkey",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {

                JSONObject jsonObject = new JSONObject(msg);
                int code = jsonObject.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " getGoldKey error");
                } else {
                    // cb gets only the goldkey string, not the whole reply, and the same key is
                    // kept in LoginData.goldKey for the follow-up claim request.
                    String data = jsonObject.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    String goldkey = dataObject.getString("goldkey");
                    LoginData.goldKey = goldkey;
                    cb.httpCallback(goldkey);
                }
            }
        });
    }


    /**
     * 获取金币key后领取金币，失败最多重试3次
     * @param typ 领取类型
     * */
    public void addGold(final int typ,final  IHttpCallback cb) {

        // Two-step claim: a fresh gold key is fetched first and the claim is built inside its
        // callback, so each retry fetches a new key as well. If the key request fails, nothing
        // more happens and cb is not called.
        getGoldKey(new IHttpCallback() {
            @Override
            public void httpCallback(String msg) {

                // paramsSign has to run here, after the key arrives, because getGoldKey resets
                // signMap for its own request; fields added before that call would be lost.
                paramsSign();
                signMap.put("uid", LoginData.uid);
                signMap.put("token", LoginData.token);

                signMap.put("typ", typ);
                signMap.put("goldkey", LoginData.goldKey);

                HttpUtils.postRequest("api/coin/get",getBaseParms(), new IHttpCallback() {
                    @Override
                    public void httpCallback(String msg) throws JSONException {
                        JSONObject obj = new JSONObject(msg);
                        int code = obj.getInt("code");
                        if (code != 0) {
                            Log.e("HttpApi   ", " addGold error "+msg);
                            // Up to three retries on the shared static counter; after the fourth
                            // failure the counter goes back to 0 and cb is not called.
                            addGoldCount++;
                            if (addGoldCount<=3){
                                addGold(typ,cb);
                            } else {
                                addGoldCount = 0;
                            }

                        } else {
                            addGoldCount = 0;
                            cb.httpCallback(msg);
                        }
                    }
                });
            }
        });

    }

    /**
     *  应用启动状态上报
     * */
    public void appStartReport(final IHttpCallback cb,final int type){

        paramsSign();
        // imei, imei1 and androidid are read fresh from Utils here rather than from the LoginData
        // cache.
        signMap.put("imei", Utils.getDeviceId());
        signMap.put("imei1", Utils.getIMEI_2());
        signMap.put("androidid", Utils.getAndroidId());
        if (LoginData.oaid!=null&&LoginData.oaid!=""&&!LoginData.oaid.equals("0")){
            signMap.put("oaid", LoginData.oaid);
        }
        signMap.put("typ", type);
        HttpUtils.postRequest("api/v2/dot/appstart",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " appStart error");
                    // Up to three retries, after which the failure is dropped and cb is not
                    // called. The counter is reset only on success, so once it passes 3, later
                    // failed calls get no retry until one succeeds.
                    appStart++;
                    if (appStart<=3)
                        appStartReport(cb,type);

                } else {
                    appStart =0;
                    cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 用户行为打点上报
     * @param cb
     */
    public void gameReport(String dotType , final IHttpCallback cb) throws JSONException {

        paramsSign();

        // Without a positive uid and a non-null token nothing is sent and cb is never called, so
        // reports made before login are dropped.
        if (LoginData.uid > 0&&LoginData.token!=null) {
            signMap.put("uid", LoginData.uid);
            signMap.put("token", LoginData.token);
            signMap.put("net", Utils.getNetWorkType());
            if (LoginData.macAddress!=null)
            signMap.put("mac", LoginData.macAddress);

            // deviceId is sent twice, under both imei and deviceid.
            if (LoginData.deviceId!=null)
                signMap.put("imei", LoginData.deviceId);

            if (LoginData.deviceId!=null)
                signMap.put("deviceid", LoginData.deviceId);
            if (LoginData.oaid!=null)
                signMap.put("oaid", LoginData.oaid);
            signMap.put("dottype", dotType);

            // gametimes sends the fixed string "10000"; reportGameOnline calls this every 10000
            // ms.
            if("gametimes".equals(dotType)){
                signMap.put("times", "10000");
            }else if("app_onload".equals(dotType)){
                // app_onload adds a nested object in which bindwx and bindphone are the constants
                // 1 and 0; only isnew varies, taken from LoginData.
                JSONObject data = new JSONObject();
                data.put("isnew", LoginData.isNew);  //是否新用户
                data.put("bindwx", 1);  //已经进行微信绑定
                data.put("bindphone", 0);  //未绑定手机
                signMap.put("app_onload",data);

            }
            HttpUtils.postRequest("api/member/dot",getBaseParms(), new IHttpCallback() {
                @Override
                public void httpCallback(String msg) throws JSONException {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    if (code != 0) {
                        Log.e("HttpApi   ", " gameReport error");
                    } else {
                        if (cb!=null)
                            cb.httpCallback(msg);
                    }
                }
            });
        }
    }


    /**
     *  cpc 视频广告数据上报
     * @param adId 广告ID
     * @param adPlat 广告平台
     * @param adType 广告类型
     * @param adStatus 广告状态
     * @param cb
     * @throws JSONException
     */
    public void gameReport(String adId,int adPlat,int adType,int adStatus,final IHttpCallback cb) throws JSONException {

        paramsSign();

        // Same login check as the other gameReport: with no positive uid or no token the report is
        // skipped and cb is not called.
        if (LoginData.uid > 0&&LoginData.token!=null) {
            signMap.put("uid", LoginData.uid);
            signMap.put("token", LoginData.token);
            signMap.put("net", Utils.getNetWorkType());
            signMap.put("adid", adId);
            signMap.put("adplat", adPlat);
            signMap.put("adtyp", adType);
            signMap.put("adstatus", adStatus);

            if (LoginData.macAddress!=null)
                signMap.put("mac", LoginData.macAddress);

            if (LoginData.deviceId!=null)
                signMap.put("imei", LoginData.deviceId);

            if (LoginData.deviceId!=null)
                signMap.put("deviceid", LoginData.deviceId);
            if (LoginData.oaid!=null)
                signMap.put("oaid", LoginData.oaid);
            // Ad reports go to the same dot endpoint as behavior reports, told apart by this
            // dottype.
            signMap.put("dottype", "watchmotivideo");

            HttpUtils.postRequest("api/member/dot",getBaseParms(), new IHttpCallback() {
                @Override
                public void httpCallback(String msg) throws JSONException {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    if (code != 0) {
                        Log.e("HttpApi   ", " gameReport error");
                    } else {
                        if (cb!=null)
                            cb.httpCallback(msg);
                    }
                }
            });
        }
    }

    /**
     *  cpc 视频广告数据上报（含二级广告信息）
     * @param pAdId 二级广告ID
     * @param pAdPlat 二级广告平台
     * @param adId 广告ID
     * @param adPlat 广告平台
     * @param adType 广告类型
     * @param adStatus 广告状态
     * @param cb
     * @throws JSONException
     */
    public void mhAdReport(String pAdId,int pAdPlat,String adId,int adPlat,int adType,int adStatus,final IHttpCallback cb) throws JSONException {

        paramsSign();

        if (LoginData.uid > 0&&LoginData.token!=null) {
            signMap.put("uid", LoginData.uid);
            signMap.put("token", LoginData.token);
            signMap.put("net", Utils.getNetWorkType());
            signMap.put("adid", adId);
            signMap.put("adplat", adPlat);
            signMap.put("adtyp", adType);
            signMap.put("adstatus", adStatus);
            // Same as the ad gameReport plus the parent ad fields; a pAdPlat of 0, like any "0"
            // value, is left out of the signed text but still sent in the body.
            signMap.put("parentadid", pAdId);
            signMap.put("parentadplat", pAdPlat);

            if (LoginData.macAddress!=null)
                signMap.put("mac", LoginData.macAddress);

            if (LoginData.deviceId!=null)
                signMap.put("imei", LoginData.deviceId);

            if (LoginData.deviceId!=null)
                signMap.put("deviceid", LoginData.deviceId);
            if (LoginData.oaid!=null)
                signMap.put("oaid", LoginData.oaid);
            signMap.put("dottype", "watchmotivideo");

            HttpUtils.postRequest("api/member/dot",getBaseParms(), new IHttpCallback() {
                @Override
                public void httpCallback(String msg) throws JSONException {
                    Log.e("HttpApi   mhAdReport  ", msg);

                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt("code");
                    if (code != 0) {
                        Log.e("HttpApi   ", " gameReport error");
                    } else {
                        if (cb!=null)
                            cb.httpCallback(msg);
                    }
                }
            });
        }
    }


    /**
     * 在线时长上报
     * @param cb
     */
    public void gameReportOnline(double times, final IHttpCallback cb) throws JSONException {

        // Unlike gameReport there is no uid or token check, so this request is built and sent even
        // before login.
        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("net", Utils.getNetWorkType());
        signMap.put("mac", LoginData.macAddress);
        signMap.put("imei", LoginData.deviceId);
        signMap.put("deviceid", LoginData.deviceId);
        if (LoginData.oaid!=null)
        signMap.put("oaid", LoginData.oaid);
        signMap.put("dottype", "gametimes");
        // times is a double, so its signed text is its Java string form; for example 12.0 signs as
        // "times=12.0".
        signMap.put("times", times);
        HttpUtils.postRequest("api/member/dot",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " gameReport error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }


    /**
     * 意见反馈提交
     * @param content 反馈内容
     * @param mobile 手机号码，选填
     * @param qq  qq号码，选填
     * @param cb 异步回调
     */
    public void feedback(String content,String mobile,String qq,final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("content", content);
        // phone and qq are added only when non-empty, which keeps them out of the JSON body as
        // well as the signature.
        if (!TextUtils.isEmpty(mobile))
            signMap.put("phone", mobile);
        if (!TextUtils.isEmpty(qq))
            signMap.put("qq", qq);

        HttpUtils.postRequest("api/addfeedback",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " feedback error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 获取用户信息
     * @param cb 异步回调
     */
    public void getPersonInfo(final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);

        HttpUtils.postRequest("api/v2/member/person",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  getPers  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " getPersonInfo  error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 资源下载统计上报
     */
    public void downloadGame(String packName,String extra){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("packname", packName);

        // The reply is only logged, and a non-zero code is only logged too; nobody is notified.
        HttpUtils.postRequest("api/v2/member/opengame",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  downloadGame  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " downloadGame  error");
                }
            }
        });
    }

    /**
     * 资源下载统计上报
     */
    public void downloadGameReward(String packName,final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("packname", packName);

        HttpUtils.postRequest("api/v2/member/opengame",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  downeReward  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " downloadGame  error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 资源下载状态修改
     */
    public void downloadGameStatus(String packName,int status){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("packname", packName);
        signMap.put("status", status);

        Log.e("HttpApi packname  ",packName+"");
        Log.e("HttpApi status  ",status+"");

        // Like downloadGame without a callback: the reply and any error are only logged.
        HttpUtils.postRequest("api/v2/opengame/status/edit",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi downStatus  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " downloadGame  error");
                }
            }
        });
    }

    /**
     * 推荐应用首页
     */
    public void mainRecIndex( final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        HttpUtils.postRequest("api/v2/opengame/lst",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  mainRecIndex  ",msg);

                JSONObject obj = new JSONObject(msg);

                // A reply without a code is dropped before getInt, which would otherwise throw; in
                // that case and on a non-zero code, cb is not called.
                if (!obj.has("code")) {
                    Log.e("HttpApi   ", " mainRecIndex  error no code");
                    return;
                }
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " mainRecIndex  error");
                } else {
                    // The full reply is stored in RecommendedData before cb is notified.
                    RecommendedData.setRecData(msg);
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 资源下载统计上报
     */
    public void downloadGame(String packName,final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("packname", packName);

        // Same request as the other downloadGame overload; this one passes successful replies to
        // cb.
        HttpUtils.postRequest("api/v2/member/opengame",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " downloadGame  error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }
    
    /**
     * 获取金币明细列表
     * @param cb
     */
    public void getCoinList( final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        // start 0 is sent in the body but, being "0", is left out of the signed text; number signs
        // as "number=100".
        signMap.put("start", 0);
        signMap.put("number", 100);

        HttpUtils.postRequest("api/coin/coinlist",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  getCoinList  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " getCoinList  error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 获取双倍视频奖励信息
     * @param cb
     */
    public void getRewardCoin( final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);

        HttpUtils.postRequest("api/v2/doublevideo/info",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi getRewardCoin  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " getRewardCoin  error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     * 视频奖励按类型领取
     * @param cb
     */
    public void addCoinByType(final int type, final IHttpCallback cb){

        // Same two-step flow as addGold, with paramsSign inside the key callback for the same
        // reason, against the doublevideo endpoint.
        getGoldKey(new IHttpCallback() {
            @Override
            public void httpCallback(String msg) {

                paramsSign();
                signMap.put("uid", LoginData.uid);
                signMap.put("token", LoginData.token);
                signMap.put("typ", type);
                signMap.put("goldkey", LoginData.goldKey);

                HttpUtils.postRequest("api/v2/doublevideo/get",getBaseParms(), new IHttpCallback() {
                    @Override
                    public void httpCallback(String msg) throws JSONException {
                        JSONObject obj = new JSONObject(msg);
                        Log.e("HttpApi addCoinByType  ",msg);

                        int code = obj.getInt("code");
                        if (code != 0) {
                            Log.e("HttpApi   ", " addCoinByType error");
                            // A failed double claim falls back to addGold with the same type and
                            // callback, which has its own retry budget, so cb can be reached
                            // through either path.
                            addGold(type,cb); //失败时按普通方式领取
                        } else {
                            cb.httpCallback(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取抽奖信息
     * @param cb
     */
    public void getDrawInfo( final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);

        HttpUtils.postRequest("api/v2/member/drawinfo",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi  getCoinList  ",msg);

                JSONObject obj = new JSONObject(msg);
                int code = obj.getInt("code");
                if (code != 0) {
                    Log.e("HttpApi   ", " getCoinList  error");
                } else {
                    if (cb!=null)
                        cb.httpCallback(msg);
                }
            }
        });
    }

    /**
     *  增加抽奖次数
     * @param typ
     * @param cb
     */

    public void drawCountAdd(int typ,final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        signMap.put("typ", typ);

        // The reply goes to cb unchecked, so cb must handle non-zero codes itself; with a null cb
        // the reply is discarded.
        HttpUtils.postRequest("api/v2/member/draw/timesadd",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {

                if (cb!=null)
                    cb.httpCallback(msg);
            }
        });
    }

    /**
     * 抽奖
     * @param cb
     */
    public void luckDraw( final IHttpCallback cb){

        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        // Passes the raw reply on without checking code, like drawCountAdd.
        HttpUtils.postRequest("api/v2/member/luckdraw",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {

                if (cb!=null)
                    cb.httpCallback(msg);
            }
        });
    }

    /**
     * 签到抽奖首页
     * @param cb
     */

    public void luckySignMain( final IHttpCallback cb){
        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        // Logs and forwards the raw reply without checking code.
        HttpUtils.postRequest("api/v2/member/draw/signin/days",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {
                Log.e("HttpApi luckySignMain  ",msg);

                if (cb!=null)
                    cb.httpCallback(msg);
            }
        });
    }

    /**
     * 签到
     * @param cb
     */
    public void luckySignIn( final IHttpCallback cb){
        paramsSign();
        signMap.put("uid", LoginData.uid);
        signMap.put("token", LoginData.token);
        // Logs and forwards the raw reply without checking code.
        HttpUtils.postRequest("api/v2/member/draw/signin",getBaseParms(), new IHttpCallback() {
            @Override
            public void httpCallback(String msg) throws JSONException {

                Log.e("HttpApi  luckySignIn  ",msg);
                if (cb!=null)
                    cb.httpCallback(msg);
            }
        });
    }

    /**
     * 获取网络某个数据，请求失败时返回 null
     */
    public String getJsonData(String url){

        // Runs a blocking GET on the calling thread through loadJson; Android rejects network
        // access on the main thread, so this must be called from a worker thread.
        String json = loadJson(url);
        Log.e("  json = ",""+json);
        return json;
    }

    public String loadJson(final String url) {
        StringBuilder json = new StringBuilder();
        // try-with-resources closes the reader, and with it the connection stream, on both success
        // and error.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL(url).openConnection().getInputStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body comes back joined without
                // newlines; JSON text parses the same either way.
                json.append(inputLine);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Any URL or I/O failure returns null rather than a partial body.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    @Override
    public void paramsSign() {

        // Each request gets a new map, so fields from the previous request never carry into the
        // next one; this is why every request method calls paramsSign first.
        signMap = new HashMap<String, Object>();
        signMap.put("sign_type", sign_type);
        signMap.put("gameid",gameid);  //游戏ID
        signMap.put("channel",channel);
        // The timestamp is signed along with everything else, so the sign changes from request to
        // request even when the other fields repeat.
        signMap.put("time_stamp", DateUtil.getTimeMillis());  //时间戳
    }

    private String getBaseParms() {

        // The signature is MD5 over the sorted key=value text with a fixed key string appended; it
        // is computed before sign, dev, ver and dever are added, so those four are sent but not
        // signed.
        String sign = sortMapByKey(signMap) + "YOUR_SIGN_KEY";
        sign = MD5Utils.digest(sign);

        signMap.put("sign", sign);
        signMap.put("dev", dev);  //设备
        signMap.put("ver", ver);  //版本号
        signMap.put("dever", dever);  //设备系统版本号
        // The whole map, signature included, becomes the JSON request body.
        JSONObject object = new JSONObject(signMap);

        return object.toString();
    }

    private String sortMapByKey(Map map) {
        // Keys are sorted in natural String order, so for example "imei" comes before "imei1",
        // which comes before "mac".
        Object[] key = map.keySet().toArray();
        Arrays.sort(key);
        String paramKeys = "";
        for (int i = 0; i < key.length; i++) {
            // Objects.toString keeps null as null so missing values are skipped; numbers and
            // nested JSONObjects sign as their toString text.
            String mapValue = Objects.toString(map.get(key[i]), null);
            // Pairs whose value is null, empty or exactly "0" are left out, and the pairs are
            // joined with no separator. Example: {uid=0, gameid="7", channel="a"} gives
            // "channel=agameid=7"; the uid pair is gone from the hash though uid is still in the
            // body.
            if (mapValue != null && !mapValue.isEmpty() && !mapValue.equals("0"))
            paramKeys += key[i] + "=" + mapValue;
        }
        return paramKeys;
    }


    /**
     * 每10秒上报一次在线时长
     */
    public void reportGameOnline(){

        // Any earlier loop is cancelled first, so calling this twice does not double the reporting
        // rate; the first report comes 10 seconds after scheduling, not at once.
        stopRunnable();
         runnable = new Runnable() {
          public void run() {
              try {
                  gameReport("gametimes", new IHttpCallback() {
                      @Override
                      public void httpCallback(String msg) throws JSONException {

                          LogUtil.d("switch to background   reportGameOnline: ");
                      }
                  });
              } catch (JSONException e) {
                  e.printStackTrace();
              }
            // The task reschedules itself after every run, including when gameReport threw, so the
            // loop runs until stopRunnable removes it.
            handler.postDelayed(this, 10000);
          }
         };
    // 启动
        handler.postDelayed(runnable, 10000);
    }

    /**
     * 停止
     */
    public void stopRunnable(){
        // Before the first reportGameOnline call runnable is null and there is nothing to cancel.
        if (runnable !=null)
        handler.removeCallbacks(runnable);
        LogUtil.d("switch to background   stopRunnable: ");
    }


    /**
     * 在线时长上报，忽略结果
     */
    public void gameReportOnline( double  dTime){

        try {
            // The empty callback ignores the reply, and a JSONException while the request is built
            // is swallowed.
            gameReportOnline(dTime,new IHttpCallback() {
                @Override
                public void httpCallback(String msg) {
                }
            });
        } catch (JSONException e) {
        }
    }

}
