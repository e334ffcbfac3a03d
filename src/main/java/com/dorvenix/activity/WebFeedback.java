/*
 * Shows a feedback page in a WebView with JavaScript and DOM storage enabled. It POSTs the
 * player's stored login data, the app version and the channel to the page selected by
 * Constants.feedback_ID. The layout's back button closes the screen, while the hardware back key
 * first steps back through the web history.
 */
package com.dorvenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvenix.BaseActivity;
import com.dorvenix.Constants;
import com.dorvenix.awllx.R;
import com.dorvenix.data.LoginData;
import com.dorvenix.http.HttpApi;
import com.dorvenix.x5Web.X5WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebFeedback extends BaseActivity {
	private TextView titleText;

	private X5WebView feedWebView;

	public static String url="";
	public static String titleStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webfeed);
		titleText= findViewById(R.id.titleText);
		feedWebView = findViewById(R.id.webView);
		titleText.setText("意见反馈");
		feedWebView.getSettings().setJavaScriptEnabled(true);
		feedWebView.getSettings().setDomStorageEnabled(true);
		feedWebView.setWebViewClient(new WebViewClient());
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String openid = LoginData.openid;
		String nickName = LoginData.nickName;
		String headImgUrl = LoginData.headImgUrl;
		// Version and channel joined with a slash; the whole string is encoded below as a single
		// customInfo value.
		String customInfo = "version_name="+HttpApi.ver+ 	"/" +
				"channel="+Constants.channel;

		// player info is posted as URL-encoded form data to the feedback page
		String params = "nickname=" + Uri.encode(nickName) + "&avatar=" + Uri.encode(headImgUrl) + "&openid=" + Uri.encode(openid) +
				"&clientVersion=" + HttpApi.ver + "&customInfo=" + Uri.encode(customInfo);

		feedWebView.postUrl("https://support.qq.com/products/" + Constants.feedback_ID, params.getBytes());
	}



	/**
	 * Returns true for the back key so the activity does not handle it a second time.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (feedWebView.canGoBack()) {
				feedWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
