/*
 * Builds the tip dialog's web view and close button once, in the constructor; showDialog loads the
 * URL and then stretches the window to the full screen.
 */
package miniForward.csSdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorvenix.awllx.R;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.x5Web.X5WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Full-screen dialog showing the mini-game tip page (PcSdkData.miniGameUrl), with a close button.
 */
public class TipWebDialog extends Dialog {
    private final X5WebView tipWebView;

    public TipWebDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip_web);
        tipWebView = findViewById(R.id.tipWebView);
        // With a WebViewClient set, links in the tip page load inside this view.
        tipWebView.setWebViewClient(new WebViewClient());
        findViewById(R.id.btnTipClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The web view is destroyed on every dismiss, so a dismissed dialog is not reused:
                // a new TipWebDialog is needed for each showing.
                tipWebView.destroy();
            }
        });
    }

    public void showDialog() {
        tipWebView.loadUrl(PcSdkData.miniGameUrl);
        show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
