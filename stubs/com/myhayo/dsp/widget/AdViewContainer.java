// Stand-in for the MH ad SDK's ad container view (not served): a plain FrameLayout.
package com.myhayo.dsp.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class AdViewContainer extends FrameLayout {
    public AdViewContainer(Context context) {
        super(context);
    }
}
