// Stand-in for GDT's interstitial listener (not served): the callbacks UnifiedInterstitialAD runs.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADClicked();

    void onADClosed();
}
