/*
 * Robolectric tests of the start-up path through SplashActivity: guest login, refresh of a saved
 * token, WeChat login and binding, the no-network dialog, a denied permission, and the online-time
 * report on going to the background. The test server appends every request path to the ordered
 * list server.paths; a test notes its size as a mark before an action and reads since(mark) to see
 * only the requests that followed, in order. Static state carries over between tests, so the
 * server is reset before each one and the login type is set back to guest after it.
 */
package com.dorvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.dorvenix.activity.MainActivity;
import com.dorvenix.activity.SplashActivity;
import com.dorvenix.awllx.wx.WXHelper;
import com.dorvenix.awllx.wxapi.WXEntryActivity;
import com.dorvenix.data.LoginData;
import com.dorvenix.http.HttpApi;
import com.dorvenix.utils.MD5Utils;
import com.dorvenix.utils.SPHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Splash and login: guest login, saved-token refresh, WeChat login, error paths, background report. */
public class LaunchLoginTest extends AppTest {
    @Before
    public void defaults() {
        // Each test starts from the server's default replies.
        server.reset();
    }

    @After
    public void guestAgain() {
        // loginType is static, so a test that switches to WeChat would otherwise leave every later
        // test on it.
        Constants.loginType = Constants.guestType;
    }

    /**
     * Copies the paths after index mark while holding the list's monitor, so appends made under
     * the same lock cannot interleave with the copy.
     */
    private static List<String> since(int mark) {
        synchronized (server.paths) {
            return new ArrayList<>(server.paths.subList(mark, server.paths.size()));
        }
    }

    private static SplashActivity splash() {
        // setup() takes the splash built from the launcher intent through create, start and
        // resume.
        return Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
    }

    @Test
    public void guestLoginThenSavedTokenIsRefreshed() throws Exception {
        // A fixed ANDROID_ID makes the guest imei below predictable.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        int mark = server.paths.size();
        launchGame();
        // The isFirst flag being stored marks the end of the first start.
        waitFor("the first start to be recorded", () -> new SPHelper(app(), "login").getBoolean("isFirst"));
        List<String> first = since(mark);
        assertTrue(first.contains("api/login"));
        assertFalse(first.contains("api/reftoken"));
        JSONObject login = server.lastRequest.get("api/login");
        assertEquals(4, login.getInt("typ"));
        // The imei is the MD5 of "1020", then ANDROID_ID, then oaid; here that is "1020a1b2c3"
        // followed by oaid.
        assertEquals(MD5Utils.digest("1020a1b2c3" + LoginData.oaid),
                login.getJSONObject("logindata").getString("imei"));
        // appstart reports typ 1 on the first start and 2 on later ones.
        assertEquals(1, server.lastRequest.get("api/v2/dot/appstart").getInt("typ"));
        int uid = LoginData.uid;
        assertTrue(uid > 0);

        mark = server.paths.size();
        launchGame();
        List<String> second = since(mark);
        assertTrue(second.contains("api/reftoken"));
        assertFalse(second.contains("api/login"));
        assertEquals(2, server.lastRequest.get("api/v2/dot/appstart").getInt("typ"));
        assertEquals(uid, LoginData.uid);

        // a refused refresh logs in again
        WXHelper.sp.edit().putString("token", "stale").putString("reftoken", "stale").commit();
        mark = server.paths.size();
        launchGame();
        List<String> third = since(mark);
        assertTrue(third.indexOf("api/reftoken") >= 0);
        // The login must follow the refused refresh, and the stale token must be replaced.
        assertTrue(third.indexOf("api/login") > third.indexOf("api/reftoken"));
        assertFalse("stale".equals(WXHelper.sp.getString("token", "stale")));
    }

    @Test
    public void wechatAuthAnswerLogsInWithTypeSix() throws Exception {
        Constants.loginType = Constants.wxType;
        // Cleared so the waitFor can see when the splash sets a new auth callback.
        WXHelper.wxCallback = null;
        grantPermissions();
        splash();
        waitFor("the WeChat auth request", () -> WXHelper.wxCallback != null);
        int mark = server.paths.size();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled answer comes first; the single wxtoken request checked below shows it sent
        // nothing.
        entry.onResp(cancelled);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        waitFor("MainActivity to be started", () -> {
            Intent i;
            // Each poll drains the started intents, so a later poll sees only activities started
            // after it.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        List<String> paths = since(mark);
        // Equal first and last indexes mean wxtoken was requested at most once after the mark.
        assertEquals(paths.indexOf("api/wxtoken"), paths.lastIndexOf("api/wxtoken"));
        assertEquals("wx-code-1", server.lastRequest.get("api/wxtoken").getString("code"));
        JSONObject login = server.lastRequest.get("api/login");
        assertEquals(6, login.getInt("typ"));
        assertFalse(LoginData.access_token.isEmpty());
        assertEquals(LoginData.access_token, login.getJSONObject("logindata").getString("access_token"));
    }

    @Test
    public void guestBindsWechatThroughTheAuthAnswer() {
        launchGame();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        HttpApi.isLogin = false;
        final String[] reply = new String[1];
        int mark = server.paths.size();
        // The one-slot array lets the lambda store the reply for the waitFor.
        HttpApi.getInstance().bindWx(msg -> reply[0] = msg);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-2";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        waitFor("the bind reply", () -> reply[0] != null);
        assertTrue(reply[0].contains("\"code\":0"));
        // The bind runs wxtoken, bind/wx, then login in that order; member/dot reports are
        // filtered out since they may fall in between.
        assertEquals(Arrays.asList("api/wxtoken", "api/bind/wx", "api/login"), since(mark).stream()
                .filter(p -> !p.equals("api/member/dot")).collect(Collectors.toList()));
        assertEquals(1, WXHelper.sp.getInt("bindwx", 0));
    }

    @Test
    public void noNetworkDialog() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The online network info is kept so it can be restored later; with none active, the
        // splash shows its no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        grantPermissions();
        SplashActivity splash = splash();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // yes: the wireless settings; back from them with the network on, the start goes on
        SplashActivity again = splash();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The yes button opens the wireless settings for a result and leaves the splash open.
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertFalse(again.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        int mark = server.paths.size();
        // Coming back from settings with the network restored resumes the start, shown by the
        // version-check request.
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor("the version check", () -> since(mark).contains("api/v2/app/update"));
    }

    @Test
    public void deniedPermissionOpensAppSettingsAndFinishes() {
        SplashActivity splash = splash();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // The new array holds zeros, which is PERMISSION_GRANTED, so only the last permission is
        // denied.
        int[] results = new int[asked.length];
        results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(1024, asked, results);
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package URI.
        assertEquals("package:com.dorvenix.awllx", settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backgroundReportsOnlineTimeAfterTheCheck() {
        ActivityController<MainActivity> game = launchGame();
        // Two seconds of main-looper time pass before the screen goes to the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int mark = server.paths.size();
        game.pause().stop();
        waitFor("the online time report", () -> {
            JSONObject dot = server.lastRequest.get("api/member/dot");
            // The report must be of dottype gametimes, and its times value must differ from
            // "10000".
            return since(mark).contains("api/member/dot") && "gametimes".equals(dot.optString("dottype"))
                    && !"10000".equals(dot.optString("times"));
        });
    }
}
