/*
 * Runs the app's launch flow. When the network is up, it asks for the listed runtime permissions
 * on API 23 and later, then queries the version service. A newer version opens an update dialog
 * that downloads and installs an APK; otherwise the flow goes on to SDK setup, a config fetch, a
 * device ID lookup, login and finally MainActivity. Steps are chained through HTTP and SDK
 * callbacks, and UI work is posted to the shared main-looper handler. Static mActivity lets the
 * static login and game-start methods launch and finish this activity, while instance fields carry
 * update state between the dialog, the download callback and the install path.
 */
package com.dorvenix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvenix.BaseActivity;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.awllx.utils.Utils;
import com.dorvenix.awllx.wx.WXHelper;
import com.dorvenix.data.LoginData;
import com.dorvenix.http.HttpApi;
import com.dorvenix.http.IHttpCallback;
import com.dorvenix.inter.IUserInfo;
import com.dorvenix.inter.X5InitCb;
import com.dorvenix.kwaiSdk.KwaiSDK;
import com.dorvenix.rangers.RangersAppSdk;
import com.dorvenix.report.AppReport;
import com.dorvenix.report.UMSdk;
import com.dorvenix.utils.DateUtil;
import com.dorvenix.utils.SPHelper;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import updateApk.UpdateDialog;
import updateApk.utils.CommonUtil;
import updateApk.utils.FileUtils;
import updateApk.utils.InstallUtils;
import updateApk.utils.NetWorkUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Preferences store named "login". It is assigned only in getVersionInfo, so showUpdateDialog
     * and the download callbacks depend on that call having run first.
     */
    private SPHelper helper;
    private boolean isGuest=false;
    private          UpdateDialog  updateDialog;
    /**
     * True when the file at apkDownloadPath passes FileUtils.isUpdateFileExist with 20L. Together
     * with isDownLoaded it decides whether the positive button installs or downloads.
     */
    private boolean isExsit;
    /**
     * Posts work to the main thread. HTTP callbacks use it before showing toasts or the update
     * dialog.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Set when mstup equals "1". It is passed negated to the dialog, and a denied install
     * permission skips the update only while this is false.
     */
    private boolean isMustUpdate;
    /**
     * Copy of the persisted "isDownLoaded" flag. onComplete sets the flag true, while onFail,
     * cancle and a no-update result set it false.
     */
    private boolean           isDownLoaded;
    private InstallUtils.DownloadCallBack downloadCallBack;
    /**
     * Guards against a second download starting while one runs. It is set in downloadApk and
     * onStart, and cleared when a download completes, fails or is cancelled.
     */
    private boolean                       isInDownload = false;
    private String                        apkDownloadPath="";
    private String updateApkUrl;


    /**
     * A launcher intent that lands on a task already holding a root activity just finishes this
     * one, so reopening from the launcher returns to the running task instead of restarting the
     * flow. Otherwise, no network shows a toast and the settings dialog, API 23 and later check
     * permissions first, and older versions go straight to the version check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setCurrentActivity(this);
        if (!isTaskRoot()) {
            //判断当前activity是不是所在任务栈的根
            if (getIntent() != null) {
                String action = getIntent().getAction();
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Static reference read by the static startLogin and startGame, which run from SDK
        // callbacks with no instance at hand.
        mActivity=this;
        if (!NetWorkUtils.isNetworkConnected(this)){
            Toast.makeText(MainApp.appContext,NETWORK_NONE,Toast.LENGTH_LONG).show();
            settingNetwork(BaseActivity.getCurrentActivity(),AR_CHECK_UPDATE);
        }else if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            checkAndRequestPermission();
        } else {
            getVersionInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the network settings: check the network again from the start.
        if (requestCode == AR_CHECK_UPDATE) {
            recreate();
        }
    }

    private static Activity mActivity;
    private static final String NETWORK_NONE="当前无网络连接";
    public final static int AR_CHECK_UPDATE = 1;
    /**
     * Offers the network settings. "Yes" starts settings with startActivityForResult and nType as
     * the request code, so the caller's onActivityResult receives it; "No" finishes the activity.
     * Both buttons cast context to Activity, so callers must pass an Activity. The dialog cannot
     * be dismissed by touching outside it.
     */
    public static void settingNetwork(final Context context, final int nType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent;
                    // Build.VERSION.SDK is a string parsed here. Levels above 10 use the wireless
                    // settings action; older ones name the settings component directly.
                    if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName(
                                "com.android.settings", "com.android.settings.WirelessSettings"));
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, nType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alert = builder.create();
        //设置点击不可取消
        alert.setCanceledOnTouchOutside(false);
        alert.show();

    }

    /**
     * The SDK inits and one report are posted to the main thread, while the active report, Android
     * data init, app-start report and config fetch are called at once. Login starts only inside
     * the config callback, after the device ID helper answers.
     */
    private void initGameSdk(){
        Log.e("pcGame","initGameSdk   : "+DateUtil.getDataForm());
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                KwaiSDK.initKwaiSdk(MainApp.appContext);
                RangersAppSdk.initJLSdk();
                UMSdk.initUMSdk();
                AppReport.report("conversion","getAuthority");
            }
        });
        AppReport.report("conversion","active");
        HttpApi.getInstance().initAndroidData();
        appActiveReport();
        HttpApi.getInstance().getGameConfig(new IHttpCallback() {
            @Override
            public void httpCallback(String json) throws JSONException {
                Log.e(" laya  start game","获取静态表完成  开始登录");
                AppReport.report("conversion","gameConfig");
                // OnSupport calls startLogin whether or not an ID is available. LoginData.oaid
                // keeps its previous value when idSupplier is null or unsupported.
                MdidSdkHelper.InitSdk(getCurrentActivity(), true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        if (idSupplier != null && idSupplier.isSupported()) {
                            //OAID : idSupplier.getOAID()
                            LoginData.oaid=idSupplier.getOAID();
                        }
                        Log.e("HttpApi    ", "oaid========" + LoginData.oaid);
                        AppReport.report("conversion","startLogin");
                        startLogin();
                    }
                });
            }
        });


    }

    /**
     * Sends the app-start report with type 2 when the stored "isFirst" flag is already true, and 1
     * otherwise. The callback then sets the flag true, so 1 is sent only until a report succeeds.
     */
    private void appActiveReport(){
        final SPHelper helper = new SPHelper(MainApp.appContext, "login");
        // One-element array so the anonymous callback can write back a value; captured locals must
        // be effectively final.
        final boolean[] isFirst = {helper.getBoolean("isFirst")};
        HttpApi.getInstance().appStartReport(new IHttpCallback() {
            @Override
            public void httpCallback(String json) throws JSONException {
                helper.putValues(new SPHelper.ContentValue("isFirst",true));
                isFirst[0] =helper.getBoolean("isFirst");
            }
        },isFirst[0]?2:1);
    }

    /**
     * After WXHelper.startWechat returns user info, the game starts at once if MainApp.isX5Init is
     * set. Otherwise a one-shot X5InitCb is stored in MainApp.x5InitCb; its initCbFinished starts
     * the game and then clears the field.
     */
    private static void  startLogin(){
        WXHelper.startWechat(new IUserInfo() {
            @Override
            public void getUserInfo(String userInfo) {
                AppReport.report("conversion","loginSuccess");
                Log.e("x5WebApp", "LoginActivity startGame   : " + MainApp.isX5Init);
                if(MainApp.isX5Init){
                    startGame();
                }else{
                    MainApp.x5InitCb =new X5InitCb() {
                        @Override
                        public void initCbFinished() {
                            Log.e("x5WebApp", " x5WebApp  initCbFinished");
                            startGame();
                            MainApp.x5InitCb = null;
                        }
                    };
                }
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and removes this splash from
     * the back stack. It needs mActivity, which onCreate sets.
     */
    private static void startGame(){
        Log.e("pcGame","LoginActivity startGame   : "+DateUtil.getDataForm());
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Collects only the four listed permissions not yet granted and requests them with code 1024,
     * which onRequestPermissionsResult checks. If none are missing, it goes straight to the
     * version check. checkSelfPermission needs API 23, which matches the caller's guard.
     */
    private void checkAndRequestPermission(){
        List<String> permissions=new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size()!=0){
            requestPermissions(permissions.toArray(new String[0]),1024);
        }else{
            getVersionInfo();
        }
    }

    /**
     * Any outcome other than code 1024 with every permission granted sends the user to this app's
     * details settings page and finishes this activity. That includes a single denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(MainApp.appContext,  "所需权限已经打开。", Toast.LENGTH_LONG).show();
            getVersionInfo();
        } else {
            Toast.makeText(MainApp.appContext, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            getCurrentActivity().startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false on the first denial. An empty array returns true, so an empty result counts as
     * fully granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult :grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-zero code posts a toast and goes on to initGameSdk without updating. Otherwise "ver"
     * from data is compared with HttpApi.ver; a non-empty version for which compareVersion returns
     * 1 or more opens the update dialog on the main thread. In any other case the persisted
     * isDownLoaded flag is cleared and initGameSdk runs directly on the callback's thread.
     */
    private void getVersionInfo(){
        // Must be set here, before showUpdateDialog and the download callbacks read helper.
        helper = new SPHelper(MainApp.appContext, "login");
        HttpApi.getInstance().getVersionInfo(new IHttpCallback() {
            @Override
            public void httpCallback(String json) throws JSONException {
                JSONObject response = new JSONObject(json);
                if (response.getInt("code")!=0){
                    m_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getCurrentActivity(),  "获取版本信息，请重试！", Toast.LENGTH_LONG).show();
                            initGameSdk();
                        }
                    });
                    return;
                }
                String data =response.getString("data");
                final String newVer= Utils.getJsonStr(data,"ver");
                int re = Utils.compareVersion(newVer, HttpApi.ver);
                if (!TextUtils.isEmpty(newVer)&&re>=1){
                    final String url= Utils.getJsonStr(data,"url");
                    final String des= Utils.getJsonStr(data,"des");
                    final String mstup= Utils.getJsonStr(data,"mstup");
                    m_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(url,newVer,des,mstup);
                        }
                    });

                }else{
                    helper.putValues(new SPHelper.ContentValue("isDownLoaded", false));
                    initGameSdk();
                }
            }
        });
    }

    /**
     * Stores the URL and the per-version download path, then reads the file check and the
     * persisted flag. If either fails, old downloads for newVer are deleted and the positive
     * button shows the download label; if both hold, it shows the install label. initCallback runs
     * right after show, so downloadCallBack exists before any button press can reach downloadApk.
     */
    private void showUpdateDialog(String url, String newVer, String des, String mstup ) {
        updateApkUrl =url;
        apkDownloadPath = FileUtils.getApkDownloadPath(MainApp.appContext, newVer);
        isExsit = FileUtils.isUpdateFileExist(apkDownloadPath, 20L);
        isDownLoaded =helper.getBoolean("isDownLoaded");
        Log.d("ttt", "InstallUtils isD apkDownloadPath== "+apkDownloadPath);
        if (!isExsit||!isDownLoaded){
            FileUtils.deleteDownOldFile(MainApp.appContext, newVer);
        }
        // For example, mstup "1" makes the update mandatory, while "0" or any other value makes it
        // optional.
        isMustUpdate=mstup.equals("1");
        String positiveBt=isExsit&&isDownLoaded?getString(R.string.click_install):getString(R.string.dialog_notify_positive);
        updateDialog = new UpdateDialog(getCurrentActivity(), getString(R.string.have_new_version),
                getString(R.string.version_coode_number) +newVer,
                des, positiveBt, getString(R.string.dialog_notify_negative),
                !isMustUpdate);
        updateDialog.setListener(new UpdateDialog.OnNormalDialogClickListener() {
            @Override
            public void onPositive(String msg) {
                if (isExsit&&isDownLoaded){
                    installApk();
                }else{
                    downloadApk();
                }

            }

            @Override
            public void onNegative() {
                negativeUpdateDialog();
            }
        });
        updateDialog.show();
        initCallback();
        Window window = updateDialog.getWindow();
        // Sizing is applied after show, when getWindow returns the live window. The dialog wraps
        // its content and is centered.
        if (updateDialog!=null&&window!=null){
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.width= ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.gravity= Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Cancels any running download and deletes the file at apkDownloadPath, then continues to SDK
     * init and login without updating. The null check keeps deleteFile from receiving null.
     */
    private void negativeUpdateDialog() {
        updateDialog.dismiss();
        InstallUtils.cancleDownload();//取消下载
        if (apkDownloadPath == null) {
            apkDownloadPath = "";
        }
        FileUtils.deleteFile(apkDownloadPath);//取消下载同时删除文件
        initGameSdk();
    }

    /**
     * Builds the listener that downloadApk hands to InstallUtils. Each end state resets
     * isInDownload and keeps isExsit and the persisted flag in step, so the next dialog can choose
     * correctly between install and download.
     */
    private void initCallback() {
        downloadCallBack = new InstallUtils.DownloadCallBack() {

            @Override
            public void onStart() {
                if (updateDialog != null) {
                    updateDialog.setProgressCount("0");
                    updateDialog.setPositiveButtonDownloading();
                    isInDownload = true;
                }
            }

            @Override
            public void onComplete(String path) {
                // The downloader's path replaces apkDownloadPath, so installApk uses the actual
                // file.
                apkDownloadPath = path;
                updateDialog.setProgressCount("100");
                updateDialog.setPositiveButtonDownloadingFinish();
                isExsit = true;
                helper.putValues(new SPHelper.ContentValue("isDownLoaded", true));
                installApk();
                isInDownload = false;
            }

            @Override
            public void onLoading(long total, long current) {
                // div rounds the ratio half-up to 2 places before scaling. For example, current
                // 1234 of total 5000 gives 0.2468, which rounds to 0.25 and shows as 25.
                int progress = (int) (100f*div(current,total,2));
                updateDialog.setProgressCount(String.valueOf(progress));
            }

            @Override
            public void onFail(Exception e) {
                // Marks the file as unusable and resets the button, so the next positive press
                // downloads again.
                isExsit = false;
                helper.putValues(new SPHelper.ContentValue("isDownLoaded", false));
                Toast.makeText(getCurrentActivity(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                updateDialog.setPositiveButtonDownload();
                FileUtils.deleteFile(apkDownloadPath);//失败了删除文件
                updateDialog.setProgressCount("0");
                isInDownload = false;
            }

            @Override
            public void cancle() {
                isExsit = false;
                helper.putValues(new SPHelper.ContentValue("isDownLoaded", false));
                FileUtils.deleteFile(apkDownloadPath);//取消下载同时删除文件
                updateDialog.setProgressCount("0");
                isInDownload = false;
            }


        };
    }

    /**
     * The synchronized modifier together with isInDownload stops a second press from starting
     * another download. A missing URL or no network returns silently and leaves the dialog open.
     */
    private synchronized void downloadApk(){
        if (TextUtils.isEmpty(updateApkUrl)) return;
        if (!NetWorkUtils.isNetworkConnected(this)) {
            isInDownload = false;
            return;
        }
        if (isInDownload) return;
        isInDownload = true;
        updateDialog.setPositiveButtonDownloading();
        InstallUtils.with(this)
                .setApkUrl(updateApkUrl)
                .setApkPath(apkDownloadPath)
                .setCallBack(downloadCallBack)
                .startDownload();
    }

    /**
     * Checks the install permission first. On denial, a dialog's Settings button opens the
     * permission page, while Cancel leaves the update dialog as it is.
     */
    private void installApk() {
        InstallUtils.checkInstallPermission(this, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
            installApkFromPath(apkDownloadPath);
            }

            @Override
            public void onDenied() {
                new android.support.v7.app.AlertDialog.Builder(BaseActivity.getCurrentActivity())
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InstallUtils.openInstallPermissionSetting(BaseActivity.getCurrentActivity(), new InstallUtils.InstallPermissionCallBack() {
                                    @Override
                                    public void onGranted() {
                                        installApkFromPath(apkDownloadPath);
                                    }

                                    @Override
                                    public void onDenied() {
                                        // A must-update dialog stays for another try; otherwise the
                                        // game starts without the update.
                                        if (!isMustUpdate) {
                                            updateDialog.dismiss();
                                            initGameSdk();
                                        }
                                    }
                                });
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Builds exact BigDecimals from the longs' decimal strings, divides them rounding half-up to
     * scale decimals, and returns a float. A negative scale throws IllegalArgumentException.
     */
    public static float div(long v1, long v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Long.toString(v1));
        BigDecimal b2 = new BigDecimal(Long.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * On success this activity finishes and a toast shows. On failure the update URL opens in a
     * browser instead.
     */
    private void installApkFromPath(String path) {
        InstallUtils.installAPK(getCurrentActivity(), path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                finish();
                Toast.makeText(getCurrentActivity(), R.string.installing_apk, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Exception e) {
                Log.d("installApkFromPath", "installApk onFail e = " + e.getMessage());
                Toast.makeText(getCurrentActivity(), R.string.install_failed, Toast.LENGTH_SHORT).show();
                CommonUtil.openBrowser(getCurrentActivity(), updateApkUrl);
            }
        });
    }
}
