/*
 * Checks HttpApi against the inherited test server: each test makes real requests, waits for the
 * callback's reply and asserts on the decoded JSON or on what the server recorded per path. The
 * helper call turns any callback-style request into a blocking call that returns the parsed reply.
 * The helper newGuest logs in a fresh device so later calls carry a uid and token. Tests share
 * static state in LoginData, PcSdkData, Constants and HttpApi, so they set the values they rely on
 * (uid, oaid, token, baseUrl) before calling.
 */
package com.dorvenix.http;

import static org.junit.Assert.*;

import com.dorvenix.AppTest;
import com.dorvenix.Constants;
import com.dorvenix.awllx.utils.Utils;
import com.dorvenix.awllx.wx.WXHelper;
import com.dorvenix.data.LoginData;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

public class HttpApiTest extends AppTest {
    /**
     * HttpApi is taken as a singleton, so every test here shares one instance, and the static
     * isLogin flag is shared as well.
     */
    private final HttpApi api = HttpApi.getInstance();

    /**
     * Lets a test pass a lambda that starts any HttpApi or HttpUtils request with the given
     * callback; it declares Exception so lambdas need no try blocks.
     */
    interface Call {
        void run(IHttpCallback cb) throws Exception;
    }

    /** Runs one HttpApi call and returns the reply its callback got. */
    private static JSONObject call(Call c) throws Exception {
        // The callback may run on another thread, so the reply travels through an AtomicReference;
        // null means no reply has arrived yet.
        AtomicReference<String> r = new AtomicReference<>();
        c.run(msg -> r.set(msg));
        // The reply must be a JSON object text, or the JSONObject constructor below throws.
        waitFor("reply", () -> r.get() != null);
        return new JSONObject(r.get());
    }

    private static int count(String path) {
        // Counts exact matches of path among all requests the server saw, so a test can compare
        // counts taken before and after a call.
        return (int) server.paths.stream().filter(path::equals).count();
    }

    /** Guest login of a new device, as the start does it; the reply lands in LoginData. */
    private void newGuest() {
        // A device id unique to this call makes the server see a new guest, so coins, sign-ins and
        // draws start empty.
        LoginData.deviceId = "dev-" + System.nanoTime();
        // Reset to 0 so the wait below can tell when the login reply has written a new uid.
        LoginData.uid = 0;
        WXHelper.userCallback = null;
        api.login(4);
        waitFor("guest login", () -> LoginData.uid > 0);
    }

    @Test
    public void signsEveryRequestAndServerRefusesTampering() throws Exception {
        // Pins MD5Utils to the standard MD5 test vector for "abc" as lowercase hex, so a mismatch
        // further down points at the signed text rather than the hash.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.digest("abc"));
        call(cb -> api.getVersionInfo(cb));
        // lastRequest keeps the parameters of the latest request to each path as a JSONObject.
        JSONObject q = server.lastRequest.get("api/v2/app/update");
        // The expected sign is the MD5 of channel, gameid, sign_type and time_stamp as key=value
        // pairs in key order with no separators, followed by the sign key; dev is sent (checked
        // next) but is not part of it.
        assertEquals(MD5Utils.digest("channel=" + q.getString("channel") + "gameid=1020sign_type=md5time_stamp="
                + q.getString("time_stamp") + "YOUR_SIGN_KEY"), q.getString("sign"));
        assertEquals("Android", q.getString("dev"));

        newGuest();
        // "0" (typ 0) and empty values (a non-literal empty oaid) are left out of the sign;
        // a nested object and a double (12.0) are signed in their text form
        assertEquals(0, call(cb -> api.drawCountAdd(0, cb)).getInt("code"));
        // The constructor gives an empty string that is a different object from the interned
        // literal, so the sign code must treat it as empty by its content.
        LoginData.oaid = new String("");
        assertEquals(0, call(cb -> api.gameReport("app_onload", cb)).getInt("code"));
        assertEquals(0, call(cb -> api.gameReportOnline(12.0, cb)).getInt("code"));
        // Puts the literal back so later calls see the usual empty oaid.
        LoginData.oaid = "";

        // Sent only so that a signed body for signin/days can be taken from lastRequest.
        call(cb -> api.luckySignMain(cb));
        JSONObject days = server.lastRequest.get("api/v2/member/draw/signin/days");
        // Resending the captured body unchanged is accepted with code 0.
        assertEquals(0, call(cb -> HttpUtils.postRequest("api/v2/member/draw/signin/days", days.toString(), cb))
                .getInt("code"));
        // Changing uid after the body was signed makes the sign disagree, and the server answers
        // 1001.
        days.put("uid", LoginData.uid + 1);
        assertEquals(1001, call(cb -> HttpUtils.postRequest("api/v2/member/draw/signin/days", days.toString(), cb))
                .getInt("code"));
    }

    @Test
    public void comparesDottedVersions() {
        // Versions compare by number per dotted part, not as text: 10 beats 9, an extra nonzero
        // part is newer and a missing part counts as 0. The checks only require a result of at
        // least 1 for newer and below 1 otherwise.
        assertTrue(Utils.compareVersion("2.4.3", "2.4.2") >= 1);
        assertTrue(Utils.compareVersion("2.4.10", "2.4.9") >= 1);
        assertTrue(Utils.compareVersion("3", "2.9.9") >= 1);
        assertTrue(Utils.compareVersion("2.4.2.1", "2.4.2") >= 1);
        assertEquals(0, Utils.compareVersion("2.4.2", "2.4.2"));
        assertEquals(0, Utils.compareVersion("2.4", "2.4.0"));
        assertTrue(Utils.compareVersion("2.4.1", "2.4.2") < 1);
        assertTrue(Utils.compareVersion("2.3.99", "2.4.2") < 1);
        // An empty version counts as older than a real one.
        assertTrue(Utils.compareVersion("", "2.4.2") < 1);
        // A key the JSON lacks gives "" here, not null and no exception.
        assertEquals("", Utils.getJsonStr("{\"ver\":\"2.5\"}", "url"));
    }

    @Test
    public void gameConfigRetriesThenFillsUrlsAndGoldKeyGuardsAddGold() throws Exception {
        PcSdkData.gameUrl = "";
        LoginData.uid = 0;  // no online report meanwhile
        // The server fails the next two config requests, so a reply can only come after the client
        // retries twice.
        server.failCount = 2;
        int before = count("api/game/channel/config");
        call(cb -> api.getGameConfig(cb));
        // Two failures plus one success make exactly three requests, so the client stops retrying
        // once it gets a good reply.
        assertEquals(before + 3, count("api/game/channel/config"));
        // The game and mini-game URLs both end up under the test server's base URL.
        assertEquals(server.baseUrl() + "game.html", PcSdkData.gameUrl);
        assertEquals(server.baseUrl() + "tip.html", PcSdkData.miniGameUrl);

        newGuest();
        // Type 3 earns 30 coins; the server records the goldkey it got with the request.
        JSONObject got = call(cb -> api.addGold(3, cb));
        assertEquals(30, got.getJSONObject("data").getInt("coin"));
        // The goldkey sent with coin/get is the one LoginData holds after the call.
        assertEquals(LoginData.goldKey, server.lastRequest.get("api/coin/get").getString("goldkey"));
        // the key is used up: a replay of the same request is refused
        assertEquals(1004, call(cb -> HttpUtils.postRequest("api/coin/get",
                server.lastRequest.get("api/coin/get").toString(), cb)).getInt("code"));
        // double reward: 5 a day, then addCoinByType falls back to the plain reward
        for (int i = 0; i < 5; i++) {
            // Each of the first five calls gives 60, twice the plain 30 for type 3.
            assertEquals(60, call(cb -> api.addCoinByType(3, cb)).getJSONObject("data").getInt("add"));
        }
        assertEquals(30, call(cb -> api.addCoinByType(3, cb)).getJSONObject("data").getInt("add"));
        // 30 from addGold, then 5 × 60 doubled, then one plain 30: 30 + 300 + 30 = 360.
        assertEquals(360, call(cb -> api.getMyCoin(cb)).getJSONObject("data").getInt("coin"));
    }

    @Test
    public void failedConnectionReachesCallersErrorBranch() throws Exception {
        int port;
        // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
        // there, so the connection below fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Constants.baseUrl = "http://127.0.0.1:" + port + "/";
        // A failed connection still reaches the callback, as a reply with code -1.
        assertEquals(-1, call(cb -> api.getVersionInfo(cb)).getInt("code"));
        // Set beforehand because getAccessToken takes no callback; the flag turning false is the
        // only sign that its error branch ran.
        HttpApi.isLogin = true;
        api.getAccessToken("code");
        waitFor("isLogin cleared", () -> !HttpApi.isLogin);
    }

    @Test
    public void loggedInCallsReflectServerState() throws Exception {
        newGuest();
        // A fresh guest starts with 0 coins.
        assertEquals(0, call(cb -> api.getMyCoin(cb)).getJSONObject("data").getInt("coin"));
        call(cb -> api.addGold(2, cb));
        // The single list entry is the addGold of type 2 just made.
        JSONObject list = call(cb -> api.getCoinList(cb)).getJSONObject("data");
        assertEquals(1, list.getInt("total"));
        assertEquals(2, list.getJSONArray("list").getJSONObject(0).getInt("typ"));

        assertEquals(0, call(cb -> api.luckySignIn(cb)).getInt("code"));
        // A second sign-in is refused with 1007.
        assertEquals(1007, call(cb -> api.luckySignIn(cb)).getInt("code"));
        JSONObject days = call(cb -> api.luckySignMain(cb)).getJSONObject("data");
        assertEquals(1, days.getInt("days"));
        assertEquals(1, days.getInt("signed"));

        // With no draw times left the draw is refused with 1006; drawCountAdd(1) then grants one.
        assertEquals(1006, call(cb -> api.luckDraw(cb)).getInt("code"));
        call(cb -> api.drawCountAdd(1, cb));
        assertEquals(1, call(cb -> api.getDrawInfo(cb)).getJSONObject("data").getInt("drawtimes"));
        assertEquals(0, call(cb -> api.luckDraw(cb)).getInt("code"));
        assertEquals(20 + 10 + 10, call(cb -> api.getPersonInfo(cb)).getJSONObject("data").getInt("coin"));

        // a refresh gives new tokens; the old token is then refused
        String old = LoginData.token;
        AtomicReference<String> info = new AtomicReference<>();
        // refreshToken takes the uid, the current token and the refresh token kept in shared
        // preferences under reftoken; the test only waits for its callback to get a non-null
        // string.
        api.refreshToken(LoginData.uid, old, WXHelper.sp.getString("reftoken", ""), info::set);
        waitFor("refresh", () -> info.get() != null);
        assertNotEquals(old, LoginData.token);
        // Putting the old token back shows the refresh made it invalid: the server answers 1002.
        LoginData.token = old;
        assertEquals(1002, call(cb -> api.luckySignMain(cb)).getInt("code"));
        // no token at all: the request is still signed and sent, and refused
        LoginData.token = null;
        assertEquals(1002, call(cb -> api.luckySignMain(cb)).getInt("code"));
    }
}
