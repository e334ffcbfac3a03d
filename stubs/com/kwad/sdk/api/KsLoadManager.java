// Stand-in for the KS ad SDK's KsLoadManager (not served): a load fails through onError when the SDK has no
// app id or the scene no positive posId; otherwise blank ads arrive on the main looper.
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class KsLoadManager {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int ERROR_NO_ID = 40003;

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    private interface Loaded<T> {
        void onLoad(List<T> ads);
    }

    private interface ErrorCallback {
        void onError(int code, String msg);
    }

    /**
     * Makes exactly adNum blank ads locally, with no network request, whereas the real SDK fetches
     * ads from its servers and may return fewer.
     */
    private static <T> void load(KsScene scene, ErrorCallback error, Supplier<T> make, Loaded<T> loaded) {
        MAIN.post(() -> {
            if (KsAdSDK.config == null || TextUtils.isEmpty(KsAdSDK.config.appId)) {
                error.onError(ERROR_NO_ID, "appId is empty");
            } else if (scene.posId <= 0) {
                error.onError(ERROR_NO_ID, "posId is invalid: " + scene.posId);
            } else {
                List<T> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(make.get());
                }
                loaded.onLoad(ads);
            }
        });
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        load(scene, listener::onError, KsFeedAd::new, listener::onFeedAdLoad);
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        load(scene, listener::onError, KsFullScreenVideoAd::new, listener::onFullScreenVideoAdLoad);
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        load(scene, listener::onError, KsRewardVideoAd::new, listener::onRewardVideoAdLoad);
    }

    /**
     * Plays no video: start, end and dismiss are posted back to back on the main looper, over a
     * black view added to the activity.
     */
    static void play(Activity activity, Runnable start, Runnable end, Runnable dismiss) {
        View view = new View(activity);
        view.setBackgroundColor(Color.BLACK);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MAIN.post(start);
        MAIN.post(end);
        MAIN.post(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            dismiss.run();
        });
    }
}
