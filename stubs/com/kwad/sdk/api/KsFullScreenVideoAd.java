// Stand-in for the KS ad SDK's KsFullScreenVideoAd (not served): a blank video that plays once: starts, ends, is dismissed.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private boolean played;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isAdEnable() {
        return !played;
    }

    /**
     * Ignores the play config and never reports clicks, skips or play errors, unlike the real SDK.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        played = true;
        FullScreenVideoAdInteractionListener l = listener;
        KsLoadManager.play(activity, l::onVideoPlayStart, l::onVideoPlayEnd, l::onPageDismiss);
    }
}
