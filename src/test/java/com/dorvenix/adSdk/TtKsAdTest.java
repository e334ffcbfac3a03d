package com.dorvenix.adSdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.dorvenix.AppTest;
import com.dorvenix.activity.MainActivity;
import com.dorvenix.adSdk.ksAd.KsNativeAd;
import com.dorvenix.adSdk.ttad.TTADNative;
import com.dorvenix.adSdk.ttad.TTFullVideoAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** TT and KS ads from the game config, driven as the page's bridge drives AdManager: callbacks and member/dot reports. */
public class TtKsAdTest extends AppTest {
    private final List<Integer> codes = new ArrayList<>();
    private final AdListener cb = json -> codes.add(Integer.valueOf(json.replaceAll("\\{\"code\":(-?\\d+).*", "$1")));

    @After
    public void restore() {
        server.reset();
    }

    /** Starts the game with the default config changed by these "key=json" pairs, then sets the ads up. */
    private MainActivity start(String... changes) throws Exception {
        server.reports.clear();
        JSONObject ad = new JSONObject(server.adJson);
        for (String c : changes) {
            String[] kv = c.split("=", 2);
            ad.put(kv[0], kv[1].startsWith("{") ? new JSONObject(kv[1]) : kv[1]);
        }
        server.adJson = ad.toString();
        MainActivity game = launchGame().get();
        // At start: the splash covers the game screen, then goes.
        reported(AdConstants.ttAd_SplashAdId, 1, 4, 1, 2, 3, 5);
        assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
        AdManager.initAdSdk();
        waitFor("native ad loaded", () -> MainActivity.mExpressContainer.getChildCount() == 1);
        return game;
    }

    /** The server got reports of these statuses for this ad id and type. */
    private static void reported(String adId, int plat, int type, Integer... statuses) {
        waitFor(adId + " reports " + asList(statuses), () -> {
            Set<Integer> got = new HashSet<>();
            for (JSONObject q : server.reports) {
                if (q.optString("adid").equals(adId) && q.optInt("adplat") == plat && q.optInt("adtyp") == type) {
                    got.add(q.optInt("adstatus"));
                }
            }
            return got.containsAll(asList(statuses));
        });
    }

    /** Runs a show and checks the codes the page hears. */
    private void shows(Runnable show, Integer... expected) {
        codes.clear();
        show.run();
        waitFor("codes " + asList(expected), () -> codes.size() >= expected.length);
        assertEquals(asList(expected), codes);
    }

    private void rewardFullNative(int plat, String reward, String full, String nativeId) {
        shows(() -> AdManager.showReward(0, cb), 0, 100, 102, 101);
        reported(reward, plat, 1, 1, 2, 3, 5);
        shows(() -> AdManager.showFullVideo(cb), 0, 100, 102, 101);
        reported(full, plat, 2, 1, 2, 3, 5);
        // Loaded at set-up: shown at once, then its impression; closing loads the next, whose load
        // goes to the init's own listener.
        shows(() -> AdManager.showNativeExpressAd(cb), 102, 100);
        shows(() -> AdManager.closeNativeExpress(cb), 101);
        waitFor("next native ad loaded", () -> MainActivity.mExpressContainer.getChildCount() == 1);
        assertEquals(asList(101), codes);
        reported(nativeId, plat, 3, 1, 2, 3, 5);
    }

    @Test
    public void ttAds() throws Exception {
        start("ttAd={'appId':'t','rewardVideoId':['t1',''],'fullScreenVideoAdId':'t2','splashAdId':'t3',"
                + "'nativeId':'t4','interstitialId':'t5','bannerId':'t6'}");
        rewardFullNative(1, "t1", "t2", "t4");
        // A native ad's own init listener hears its load, not the page's last one.
        BaseReward.adCb = null;
        shows(() -> new TTADNative().initNativeAd(cb), 0);
        // A second slot with an empty id: one reload, then the error.
        shows(() -> AdManager.showReward(1, cb), -1);

        AdManager.showBannerAd(300, 90);
        waitFor("banner", () -> MainActivity.bannerLayout.getChildCount() == 1);
        reported("t6", 1, 5, 1, 2, 3);
        AdManager.hideBannerAd();
        assertEquals(0, MainActivity.bannerLayout.getChildCount());
        reported("t6", 1, 5, 5);

        AdManager.showInteractionAd(300, 300);
        reported("t5", 1, 6, 1, 2, 3, 5);

        // Back after more than showSplashAdDelay seconds away: the splash again.
        server.reports.clear();
        AdManager.startSplashAdTime -= AdManager.showSplashAdDelay * 1000 + 1;
        AdManager.setShowSplashAd();
        reported("t3", 1, 4, 1, 2, 3, 5);
    }

    @Test
    public void ksAds() throws Exception {
        start("isMSPriority=2", "fullVideoAdType=2", "nativeType=2", "splashAdType=2",
                "ksAd={'appId':'k','rewardVideoId':['501'],'fullScreenVideoAdId':'502','nativeId':'503'}");
        rewardFullNative(5, "501", "502", "503");
        BaseReward.adCb = null;
        shows(() -> new KsNativeAd().initNativeAd(cb), 0);
        // Shown before any init: it loads into the game screen and shows.
        shows(() -> new KsNativeAd().ShowNative(cb), 0, 100);
    }

    @Test
    public void fullVideoFailedToTheCallerIsNotPlayedWhenTheRetryLoads() throws Exception {
        start();
        // The reload after this show fails, so the next show finds no ad.
        AdConstants.ttAd_FullScreenVideoAdId = "";
        shows(() -> AdManager.showFullVideo(cb), 0, 100, 102, 101);
        waitFor("reload failed", () -> true);
        server.reports.clear();
        codes.clear();
        TTFullVideoAd.ShowFullVideoAd(cb);
        // Its load fails and the caller hears so; the retry loads.
        AdConstants.ttAd_FullScreenVideoAdId = "tt_full";
        reported("tt_full", 1, 2, 1, 2);
        assertEquals(asList(40001), codes);
        // The retry's ad waits for the next show: one "shown" report, from that show.
        shows(() -> AdManager.showFullVideo(cb), 0, 100, 102, 101);
        reported("tt_full", 1, 2, 3);
        assertEquals(1, server.reports.stream().filter(q -> q.optString("adid").equals("tt_full")
                && q.optInt("adstatus") == 3).count());
    }

    @Test
    public void emptyIdsReachTheErrorCallback() throws Exception {
        start("isMSPriority=2", "fullVideoAdType=2", "ksAd={'appId':'k','rewardVideoId':[''],'fullScreenVideoAdId':''}");
        shows(() -> AdManager.showReward(0, cb), -1);
        shows(() -> AdManager.showFullVideo(cb), -1);
    }
}
