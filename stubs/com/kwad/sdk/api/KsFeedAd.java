// Stand-in for the KS ad SDK's KsFeedAd (not served): a blank feed view that reports its show once it is shown.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class KsFeedAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    private AdInteractionListener listener;

    /**
     * Ignores the config, unlike the real SDK, which applies its sound and auto-start settings to
     * the feed video.
     */
    public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        View view = new View(context) {
            private boolean shown;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                check();
            }

            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                check();
            }

            private void check() {
                if (!shown && isAttachedToWindow() && isShown() && listener != null) {
                    shown = true;
                    KsLoadManager.MAIN.post(listener::onAdShow);
                }
            }
        };
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }
}
