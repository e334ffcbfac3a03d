/*
 * Robolectric tests that drive the game screen's web-page bridge from both ends. Each test
 * launches MainActivity through the AppTest helpers and fires the page-finished callback so the
 * bridge script is injected. It then sends JSON calls through the chrome client's onJsPrompt, as
 * the page's prompt() would. Synchronous replies come back as the prompt result, while
 * asynchronous answers and lifecycle events are read from the last JavaScript the WebView
 * evaluated. Server effects are checked against the test server's recorded paths and bodies, and
 * started activities and dialogs through Robolectric shadows.
 */
package com.dorvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenix.activity.FeedbackActivity;
import com.dorvenix.activity.MainActivity;
import com.dorvenix.activity.WebFeedback;
import com.dorvenix.awllx.R;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.x5Web.X5WebView;
import com.dorvenix.x5Web.jsbridge.JsBridgeConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import miniForward.csSdk.view.TipWebDialog;
import recommend.RecommendedData;
import recommend.RecommendedDialog;

public class GameScreenTest extends AppTest {
    /**
     * Both fields are set by startGame, so prompt, call and js only work after it has run.
     */
    private ActivityController<MainActivity> game;
    private WebView page;

    /** Launches the game and finishes its page load, which injects the bridge. */
    private void startGame() {
        game = launchGame();
        ViewGroup container = game.get().findViewById(R.id.gameContainer);
        // The container's first child is an X5WebView wrapper; getView() gives the platform
        // WebView, whose shadow records loads, clients and evaluated scripts.
        page = (WebView) ((X5WebView) container.getChildAt(0)).getView();
        // Robolectric does not load pages, so the client's onPageFinished is called by hand; that
        // is what injects the bridge and evaluates the first javaToJS script.
        shadowOf(page).getWebViewClient().onPageFinished(page, PcSdkData.gameUrl);
    }

    /** What the injected script's prompt() sends, handed to the page's chrome client. */
    private String prompt(String message) {
        // The result's receiver does nothing; only the string the handler confirms with is read
        // back.
        JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt must return true, meaning the bridge took the message; otherwise the test
        // fails here.
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, PcSdkData.gameUrl, message, "", result));
        return result.getStringResult();
    }

    private String call(String module, String method, String args, int callbackId) {
        // The message is built by concatenation, so args must already be JSON text such as "[]" or
        // "[1]", and module and method are not escaped; call("NativeModule","getUserInfo","[]",5)
        // sends {"module":"NativeModule","method":"getUserInfo","args":[],"callbackId":5}.
        return prompt("{\"module\":\"" + module + "\",\"method\":\"" + method + "\",\"args\":" + args
                + ",\"callbackId\":" + callbackId + "}");
    }

    private String js() {
        // Only the latest evaluated script is kept, so tests read it right after the step they
        // check or poll it with waitFor.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private Intent started(Class<?> cls) {
        // Skips started intents until one targets cls; if the queue runs out first,
        // getNextStartedActivity returns null and getComponent() throws, failing the test.
        Intent i = shadowOf(app()).getNextStartedActivity();
        while (!cls.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(app()).getNextStartedActivity();
        }
        return i;
    }

    @Test
    public void pageLoadsInjectsBridgeAndHidesLoading() {
        // Debug mode is on only during the page load so the injected script is logged under the
        // JsBridge tag, where it is read below.
        JsBridgeConfig.getSetting().debugMode(true);
        startGame();
        JsBridgeConfig.getSetting().debugMode(false);
        assertTrue(PcSdkData.gameUrl.endsWith("game.html"));
        assertEquals(PcSdkData.gameUrl, shadowOf(page).getLastLoadedUrl());
        String injected = ShadowLog.getLogsForTag("JsBridge").get(0).msg;
        assertTrue(injected.contains("window.MyBridge="));
        assertTrue(injected.contains("getMyCoin:function(){return b.call('NativeModule','getMyCoin',arguments);}"));
        assertTrue(injected.contains("showTipWeb:function()"));
        assertEquals("if(typeof window.javaToJS==='function'){window.javaToJS(\"miniGame\");}", js());

        View loading = game.get().findViewById(R.id.loadingLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // hideLoading answers {"code":0} at once, but the layout is hidden later, hence the
        // waitFor.
        assertEquals("{\"code\":0}", call("NativeModule", "hideLoading", "[]", 0));
        waitFor("loading hidden", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void pageCallsReachNativeAndAnswersReachPage() throws Exception {
        startGame();
        call("NativeModule", "getUserInfo", "[]", 5);
        // The callback id is echoed first and the user-info string is passed JSON-quoted as the
        // second argument.
        assertEquals("window.MyBridge.onCallback(5," + JSONObject.quote(PcSdkData.getInstance().getUserInfo()) + ");", js());

        call("NativeModule", "getMyCoin", "[]", 6);
        // getMyCoin answers only after a server round trip, so its callback arrives
        // asynchronously.
        waitFor("coins answered", () -> js().startsWith("window.MyBridge.onCallback(6,"));
        assertTrue(server.paths.contains("api/coin/mycoin"));
        // The reply JSON is quoted again inside the script, so its quotes appear
        // backslash-escaped.
        assertTrue(js().contains("{\\\"code\\\":0,"));

        call("NativeModule", "openFeedback", "[]", 0);
        started(FeedbackActivity.class);
    }

    @Test
    public void pauseAndResumeReachPage() {
        startGame();
        game.pause();
        assertEquals("if(typeof window.onPause==='function'){window.onPause(666);}", js());
        game.resume();
        assertEquals("if(typeof window.onResume==='function'){window.onResume(\"hello\");}", js());
    }

    @Test
    public void badCallsAnswerErrors() throws Exception {
        startGame();
        // Each pair is a raw prompt message and the expected start of the error msg: unknown
        // module, unknown method, showBannerAd with one argument, a non-numeric addGold argument,
        // a message without a module, and text that is not JSON.
        String[][] cases = {
                {"{\"module\":\"Nope\",\"method\":\"getMyCoin\",\"args\":[],\"callbackId\":1}", "模块不存在：Nope"},
                {"{\"module\":\"NativeModule\",\"method\":\"nope\",\"args\":[],\"callbackId\":1}", "方法不存在：NativeModule.nope"},
                {"{\"module\":\"NativeModule\",\"method\":\"showBannerAd\",\"args\":[1],\"callbackId\":1}", "方法不存在：NativeModule.showBannerAd"},
                {"{\"module\":\"NativeModule\",\"method\":\"addGold\",\"args\":[\"x\"],\"callbackId\":1}", "消息格式错误"},
                {"{\"method\":\"getMyCoin\"}", "消息格式错误"},
                {"hello", "消息格式错误"},
        };
        for (String[] c : cases) {
            JSONObject reply = new JSONObject(prompt(c[0]));
            // Only the msg prefix is compared, so any detail after it may vary.
            assertEquals(c[0], -1, reply.getInt("code"));
            assertTrue(reply.getString("msg"), reply.getString("msg").startsWith(c[1]));
        }
        // A good call after all the errors still answers code 0.
        assertEquals("{\"code\":0}", call("NativeModule", "getUserInfo", "[]", 0));
    }

    @Test
    public void feedbackNeedsMessageThenPostsAndCloses() throws Exception {
        startGame();
        call("NativeModule", "openFeedback", "[]", 0);
        // Robolectric records started activities without launching them, so the recorded intent is
        // fed to a new FeedbackActivity.
        Activity fb = Robolectric.buildActivity(FeedbackActivity.class, started(FeedbackActivity.class)).setup().get();
        fb.findViewById(R.id.btnSend).performClick();
        // An empty message only shows a toast and keeps the screen open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(fb.isFinishing());

        ((EditText) fb.findViewById(R.id.msgText)).setText("卡住了");
        ((EditText) fb.findViewById(R.id.phoneTxt)).setText("13800000000");
        fb.findViewById(R.id.btnSend).performClick();
        waitFor("feedback closed", fb::isFinishing);
        // lastRequest holds the latest body sent to each path.
        JSONObject sent = server.lastRequest.get("api/addfeedback");
        assertEquals("卡住了", sent.getString("content"));
        assertEquals("13800000000", sent.getString("phone"));
        assertFalse(sent.has("qq"));
    }

    @Test
    public void webFeedbackShowsTitleAndBackGoesBack() {
        startGame();
        call("NativeModule", "openWebFeedback", "[]", 0);
        Activity wf = Robolectric.buildActivity(WebFeedback.class, started(WebFeedback.class)).setup().get();
        assertEquals("意见反馈", ((TextView) wf.findViewById(R.id.titleText)).getText().toString());
        WebView web = (WebView) ((X5WebView) wf.findViewById(R.id.webView)).getView();
        // Two history entries make canGoBack true, so the first back press moves the page back and
        // is consumed instead of closing the screen.
        shadowOf(web).pushEntryToHistory("a");
        shadowOf(web).pushEntryToHistory("b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(wf.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(wf.isFinishing());
        assertFalse(web.canGoBack());
        // With no history left, this back press finishes the activity.
        wf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(wf.isFinishing());
    }

    @Test
    public void tipAndRecommendDialogsShowTheirContent() {
        startGame();
        call("CSStaticModule", "showTipWeb", "[]", 0);
        // The dialog appears asynchronously, so the latest dialog is polled until it has the
        // expected type.
        waitFor("tip dialog", () -> ShadowDialog.getLatestDialog() instanceof TipWebDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        WebView tipPage = (WebView) ((X5WebView) tip.findViewById(R.id.tipWebView)).getView();
        assertTrue(PcSdkData.miniGameUrl.endsWith("tip.html"));
        assertEquals(PcSdkData.miniGameUrl, shadowOf(tipPage).getLastLoadedUrl());
        tip.findViewById(R.id.btnTipClose).performClick();
        assertFalse(tip.isShowing());

        call("NativeModule", "showRecommend", "[]", 9);
        waitFor("recommend dialog", () -> ShadowDialog.getLatestDialog() instanceof RecommendedDialog);
        // The callback for id 9 is evaluated once the recommend dialog is up.
        assertTrue(js().startsWith("window.MyBridge.onCallback(9,"));
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.recList);
        assertTrue(RecommendedData.recList.size() > 0);
        // The list holds one row per RecommendedData entry, the first row matching the first
        // entry.
        assertEquals(RecommendedData.recList.size(), list.getChildCount());
        RecommendedData first = RecommendedData.recList.get(0);
        View row = list.getChildAt(0);
        assertEquals(first.name, ((TextView) row.findViewById(R.id.recName)).getText().toString());
        assertEquals("下载", ((TextView) row.findViewById(R.id.recBtn)).getText().toString());
        row.findViewById(R.id.recBtn).performClick();
        // The row's download button opens the entry's url with ACTION_VIEW, and the two server
        // reports it causes are polled since they arrive later.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(first.url, view.getDataString());
        waitFor("download reported", () -> server.paths.contains("api/v2/opengame/status/edit")
                && server.paths.contains("api/v2/member/opengame"));
    }
}
