package com.dorvenix.adSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvenix.AppTest;
import com.dorvenix.activity.InitializeService;
import com.dorvenix.activity.MainActivity;
import com.dorvenix.adSdk.mhAd.MHRewardAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Reward video by MS, GDT and MH (with MH's fallback), GDT interstitial and MH splash, from the game config. */
public class MhGdtMsAdTest extends AppTest {
    // isMSPriority, TT reward ids, GDT appId, MH reward id, MS appId
    private static final String AD = "{'isMSPriority':'%s','isPreload':'0','fullVideoAdType':'0',"
            + "'interstitialAdType':'4','splashAdType':'1','nativeType':'0','rewardTipMsg':'',"
            + "'ttAd':{'appId':'t','bannerId':'t1','rewardVideoId':[%s]},"
            + "'gdtAd':{'appId':'%s','rewardVideoId':['g1'],'interstitialId':'g2'},"
            + "'mhAd':{'appId':'m','splashAdId':'m2','rewardVideoId':['%s']},"
            + "'msAd':{'appId':'%s','rewardVideoId':['s1']},'ksAd':{'appId':'','rewardVideoId':[]}}";

    @After
    public void restore() {
        server.reset();
    }

    /** Starts the game with this ad config; the page hides its loading layout, which starts InitializeService. */
    private void launch(String priority, String ttIds, String gdtApp, String mhId, String msApp) {
        server.reports.clear();
        server.adJson = String.format(AD, priority, ttIds, gdtApp, mhId, msApp).replace('\'', '"');
        launchGame();
        MainActivity.hideLoading();
        Intent i;
        do {
            i = shadowOf(app()).getNextStartedService();
        } while (!InitializeService.class.getName().equals(i.getComponent().getClassName()));
        InitializeService s = Robolectric.buildService(InitializeService.class, i).create().startCommand(0, 1).get();
        assertTrue(shadowOf(s).isStoppedBySelf());
        waitFor("ad set-up", () -> true);
    }

    /** The server got an ad report with these values (parent: MH's report of its own id); it is used up. */
    private static boolean dot(String parent, int plat, int typ, int status) {
        for (JSONObject q : server.reports) {
            if (q.optString("parentadid").equals(parent) && q.optInt("adplat") == plat
                    && q.optInt("adtyp") == typ && q.optInt("adstatus") == status) {
                return server.reports.remove(q);
            }
        }
        return false;
    }

    /** Shows a reward as the page asks for it; the codes the page hears, after its "shown" report. */
    private static String reward(String parent, int plat) {
        return reward(parent, plat, AdManager::showReward);
    }

    private static String reward(String parent, int plat, BiConsumer<Integer, AdListener> show) {
        List<String> codes = new ArrayList<>();
        show.accept(0, json -> codes.add(json.substring(8, json.indexOf(','))));
        if (plat > 0) {
            waitFor("shown report", () -> dot(parent, plat, 1, 3));
        }
        waitFor("reward end", () -> codes.contains("101") || codes.contains("-1"));
        return codes.toString();
    }

    @Test
    public void msRewardGdtInterstitialMhSplash() {
        server.switchJson = "{\"isOpenSplash\":\"0\",\"splashTime\":\"0\"}";
        launch("0", "", "g", "m1", "s");
        waitFor("MH splash at start ended", () -> dot("m2", 3, 4, 5));
        assertEquals("[0, 100, 102, 101]", reward("", 4));
        AdManager.showInteractionAd(0, 0);
        waitFor("GDT interstitial shown", () -> dot("", 2, 6, 3));
        AdManager.setShowSplashAd();
        waitFor("MH splash on resume ended", () -> dot("m2", 3, 4, 5));
    }

    @Test
    public void gdtThenMhFallbackThenMhThenUnknown() {
        // GDT has the priority, though TT reward ids are set too.
        launch("4", "'t9'", "g", "m1", "s");
        assertEquals("[0, 100, 102, 101]", reward("", 2));
        // MH's id can't load while the page waits: the reward comes from GDT (MS, KS, CSJ are off).
        launch("1", "", "g", " ", "");
        assertEquals("[0, 100, 102, 101]", reward("", 2));
        launch("1", "", "g", "m1", "");
        assertEquals("[0, 100, 102, 102, 101]", reward("m1", 3));
        // A new ad is built (as after a close before the end): a show asked for meanwhile waits for it.
        waitFor("preload settled", () -> true);
        MHRewardAd.initMhReward("m1");
        assertEquals("[0, 100, 102, 102, 101]", reward("m1", 3, MHRewardAd::showReward));
        launch("9", "", "", "m1", "");
        assertEquals("[-1]", reward("", 0));
    }
}
