/*
 * Stand-in for the game's own server (not reachable here): a plain HTTP server on 127.0.0.1 that
 * answers every path HttpApi posts with {"code":0,"data":...}, checks the request sign as
 * HttpApi.getBaseParms makes it, and keeps accounts, coins, gold keys, draws, sign-ins and WeChat
 * binding in memory. It also serves the game page, the tip page and an update file.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class GameServer {
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final List<String> UNSIGNED = Arrays.asList("sign", "dev", "ver", "dever");
    private static final int[] PRIZES = {10, 20, 50, 100, 200, 500};
    private static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;

    public volatile String adJson, switchJson, newVersion, mustUpdate;
    public volatile int failCount;
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, JSONObject> lastRequest = new ConcurrentHashMap<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();  // every api/member/dot body

    private final HttpServer http;
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Integer> guests = new HashMap<>(), wxUsers = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();  // access_token -> openid

    private static class Account {
        int uid, coins, drawTimes, draws, signDays, doubleLeft = 5;
        String token, reftoken, openid = "", goldKey = "", nickname;
        LocalDate signedOn;
        final JSONArray coinList = new JSONArray();
        final Set<String> opened = new HashSet<>();
    }

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        }));
        reset();
    }

    public static GameServer start(int port) throws IOException {
        GameServer s = new GameServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void reset() {
        String ids = "\"appId\":\"%1$s_app\",\"rewardVideoId\":[\"%1$s_reward_1\",\"%1$s_reward_2\"],"
                + "\"fullScreenVideoAdId\":\"%1$s_full\",\"splashAdId\":\"%1$s_splash\",\"nativeId\":\"%1$s_native\","
                + "\"interstitialId\":\"%1$s_inter\",\"bannerId\":\"%1$s_banner\"";
        adJson = "{\"ttAd\":{" + String.format(ids, "tt") + "},\"gdtAd\":{" + String.format(ids, "gdt")
                + "},\"mhAd\":{" + String.format(ids, "mh") + "},\"msAd\":{" + String.format(ids, "ms")
                + "},\"ksAd\":{\"appId\":\"ks_app\",\"rewardVideoId\":[\"9001\",\"9002\"],\"fullScreenVideoAdId\":\"9003\","
                + "\"splashAdId\":\"9004\",\"nativeId\":\"9005\"},\"isMSPriority\":\"3\",\"fullVideoAdType\":\"3\","
                + "\"interstitialAdType\":\"3\",\"splashAdType\":\"3\",\"nativeType\":\"3\",\"isPreload\":\"0\","
                + "\"rewardTipMsg\":\"\"}";
        switchJson = "{\"isOpenSplash\":\"0\",\"splashTime\":\"10\"}";
        newVersion = "2.4.2";
        mustUpdate = "0";
        failCount = 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith("api/")) {
                JSONObject q = new JSONObject(new String(ex.getRequestBody().readAllBytes(), UTF8));
                paths.add(path);
                lastRequest.put(path, q);
                if (path.equals("api/member/dot")) {
                    reports.add(q);
                }
                out = api(path, q).toString().getBytes(UTF8);
            } else if (path.equals("game.html") || path.equals("tip.html")) {
                type = "text/html;charset=utf-8";
                out = page(path.equals("game.html")).getBytes(UTF8);
            } else if (path.equals("update.apk")) {
                type = "application/vnd.android.package-archive";
                out = new byte[64 * 1024];
                new Random(242).nextBytes(out);
            } else {
                status = 404;
                out = "not found".getBytes(UTF8);
            }
        } catch (JSONException e) {
            status = 400;
            out = ("bad request: " + e.getMessage()).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String page(boolean game) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + (game
                ? "<h1>连连消</h1><button onclick=\"window.MyBridge&&MyBridge.hideLoading()\">开始</button>"
                : "<p>更多好玩的游戏</p>") + "</body></html>";
    }

    private synchronized JSONObject api(String path, JSONObject q) throws JSONException {
        if (failCount > 0) {
            failCount--;
            return err(1, "服务器繁忙");
        }
        if (!signOk(q)) {
            return err(1001, "签名错误");
        }
        String base = baseUrl();
        switch (path) {
            case "api/v2/app/update":
                return ok(new JSONObject().put("ver", newVersion).put("url", base + "update.apk")
                        .put("des", "修复已知问题，优化体验").put("mstup", mustUpdate));
            case "api/game/channel/config":
                return ok(new JSONObject().put("gameConfig", new JSONObject().put("gameUrl", base + "game.html")
                        .put("miniGameUrl", base + "tip.html")).put("ad", new JSONObject(adJson))
                        .put("switch", new JSONObject(switchJson)));
            case "api/v2/dot/appstart":
            case "api/member/dot":
                return ok(new JSONObject());
            case "api/wxtoken": {
                String code = q.optString("code");
                if (code.isEmpty()) {
                    return err(1003, "code无效");
                }
                String token = newKey(), openid = "wx" + md5(code).substring(0, 16);
                wxTokens.put(token, openid);
                return ok(new JSONObject().put("access_token", token).put("openid", openid));
            }
            case "api/login": {
                JSONObject ld = q.optJSONObject("logindata") == null ? new JSONObject() : q.optJSONObject("logindata");
                String openid = ld.optString("openid"), imei = ld.optString("imei");
                boolean wx = q.optInt("typ") == 6 && openid.equals(wxTokens.get(ld.optString("access_token")));
                if (!wx && (q.optInt("typ") != 4 || imei.isEmpty())) {
                    return err(1003, "登录信息无效");
                }
                Map<String, Integer> ids = wx ? wxUsers : guests;
                String key = wx ? openid : imei;
                boolean isNew = !ids.containsKey(key);
                if (isNew) {
                    Account a = newAccount(wx ? "微信用户" : "游客");
                    a.openid = wx ? openid : "";
                    ids.put(key, a.uid);
                }
                return ok(tokens(accounts.get(ids.get(key)), isNew));
            }
            case "api/reftoken": {
                Account a = accounts.get(q.optInt("uid"));
                if (a == null || !a.reftoken.equals(q.optString("reftoken"))) {
                    return err(1002, "登录已失效");
                }
                return ok(tokens(a, false));
            }
        }
        Account a = accounts.get(q.optInt("uid"));
        if (a == null || !a.token.equals(q.optString("token"))) {
            return err(1002, "登录已失效");
        }
        switch (path) {
            case "api/coin/mycoin":
                return ok(new JSONObject().put("coin", a.coins));
            case "api/coin/getgoldkey":
                a.goldKey = newKey();
                return ok(new JSONObject().put("goldkey", a.goldKey));
            case "api/coin/get":
            case "api/v2/doublevideo/get": {
                boolean twice = path.endsWith("doublevideo/get");
                if (a.goldKey.isEmpty() || !a.goldKey.equals(q.optString("goldkey"))) {
                    return err(1004, "goldkey无效");
                }
                if (twice && a.doubleLeft <= 0) {
                    return err(1005, "今日双倍奖励次数已用完");
                }
                a.goldKey = "";
                a.doubleLeft -= twice ? 1 : 0;
                int add = 10 * Math.max(1, q.optInt("typ")) * (twice ? 2 : 1);
                return ok(addCoins(a, q.optInt("typ"), add));
            }
            case "api/coin/coinlist": {
                JSONArray list = new JSONArray();
                int start = q.optInt("start"), end = Math.min(a.coinList.length(), start + q.optInt("number"));
                for (int i = start; i < end; i++) {
                    list.put(a.coinList.get(a.coinList.length() - 1 - i));
                }
                return ok(new JSONObject().put("total", a.coinList.length()).put("list", list));
            }
            case "api/v2/doublevideo/info":
                return ok(new JSONObject().put("times", a.doubleLeft).put("coin", 20));
            case "api/v2/member/drawinfo":
                return ok(new JSONObject().put("drawtimes", a.drawTimes).put("prizes", new JSONArray(PRIZES)));
            case "api/v2/member/draw/timesadd":
                a.drawTimes++;
                return ok(new JSONObject().put("drawtimes", a.drawTimes));
            case "api/v2/member/luckdraw": {
                if (a.drawTimes <= 0) {
                    return err(1006, "抽奖次数不足");
                }
                a.drawTimes--;
                int prize = a.draws++ % PRIZES.length;
                return ok(addCoins(a, "draw", PRIZES[prize]).put("prize", prize).put("drawtimes", a.drawTimes));
            }
            case "api/v2/member/draw/signin/days":
                return ok(new JSONObject().put("days", a.signDays).put("signed", LocalDate.now().equals(a.signedOn) ? 1 : 0));
            case "api/v2/member/draw/signin": {
                if (LocalDate.now().equals(a.signedOn)) {
                    return err(1007, "今天已经签到过了");
                }
                a.signedOn = LocalDate.now();
                a.signDays++;
                return ok(addCoins(a, "signin", 10 * a.signDays).put("days", a.signDays));
            }
            case "api/v2/member/person":
                return ok(new JSONObject().put("uid", a.uid).put("nickname", a.nickname).put("headimgurl", "")
                        .put("coin", a.coins).put("bindwx", a.openid.isEmpty() ? 0 : 1));
            case "api/bind/wx": {
                String openid = q.optString("openid");
                if (openid.isEmpty() || !openid.equals(wxTokens.get(q.optString("access_token")))) {
                    return err(1003, "微信授权无效");
                }
                if (wxUsers.containsKey(openid) && wxUsers.get(openid) != a.uid) {
                    return err(1008, "该微信已绑定其他账号");
                }
                a.openid = openid;
                wxUsers.put(openid, a.uid);
                return ok(new JSONObject().put("bindwx", 1));
            }
            case "api/v2/opengame/lst": {
                JSONArray games = new JSONArray();
                for (String[] g : new String[][]{{"消消乐", "com.dorvenix.xxl"}, {"连连看", "com.dorvenix.llk"}}) {
                    games.put(new JSONObject().put("name", g[0]).put("packname", g[1])
                            .put("url", base + "tip.html").put("desc", g[0] + "，好玩又赚钱"));
                }
                return ok(games);
            }
            case "api/v2/member/opengame": {
                boolean first = a.opened.add(q.optString("packname"));
                return ok(first ? addCoins(a, "opengame", 100) : new JSONObject().put("add", 0).put("coin", a.coins));
            }
            case "api/addfeedback":
            case "api/v2/opengame/status/edit":
                return ok(new JSONObject());
            default:
                return err(404, "未知接口 " + path);
        }
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.uid = 10001 + accounts.size();
        a.nickname = name + a.uid;
        accounts.put(a.uid, a);
        return a;
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject tokens(Account a, boolean isNew) throws JSONException {
        a.token = newKey();
        a.reftoken = newKey();
        return new JSONObject().put("uid", a.uid).put("token", a.token).put("reftoken", a.reftoken)
                .put("openid", a.openid).put("nickname", a.nickname).put("headimgurl", "").put("isnew", isNew ? 1 : 0);
    }

    private static JSONObject addCoins(Account a, Object typ, int add) throws JSONException {
        a.coins += add;
        a.coinList.put(new JSONObject().put("typ", typ).put("coin", add).put("time", System.currentTimeMillis() / 1000));
        return new JSONObject().put("add", add).put("coin", a.coins);
    }

    /** The sign the client made: md5 of "k=v" over the sorted fields (null, empty and "0" skipped) + key. */
    static boolean signOk(JSONObject q) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = q.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!UNSIGNED.contains(k)) {
                keys.add(k);
            }
        }
        Collections.sort(keys);
        return match(q, keys, 0, "", q.optString("sign"));
    }

    // A whole number in the body may have been an int (12) or a double (12.0) in the client's map.
    private static boolean match(JSONObject q, List<String> keys, int i, String acc, String sign) {
        if (i == keys.size()) {
            return md5(acc + SIGN_KEY).equals(sign);
        }
        Object v = q.opt(keys.get(i));
        List<String> forms = new ArrayList<>(Collections.singletonList(JSONObject.NULL.equals(v) ? "" : String.valueOf(v)));
        if (v instanceof Integer || v instanceof Long) {
            forms.add(Double.toString(((Number) v).doubleValue()));
        }
        for (String f : forms) {
            String part = f.isEmpty() || f.equals("0") ? "" : keys.get(i) + "=" + f;
            if (match(q, keys, i + 1, acc + part, sign)) {
                return true;
            }
        }
        return false;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "成功").put("data", data);
    }

    private static JSONObject err(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
