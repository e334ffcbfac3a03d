// Stand-in for the MH ad SDK's splash listener (not served): the callbacks SplashAd runs.
package com.myhayo.dsp.listener;

public interface SplashAdListener {
    void onAdFailed(String msg);

    void onAdShow();

    void onAdClick();

    /** The splash ended or was skipped. */
    void onAdClose();
}
