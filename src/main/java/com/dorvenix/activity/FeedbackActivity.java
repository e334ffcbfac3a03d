/*
 * A screen that collects a feedback message plus WeChat and phone contact text and sends all three
 * through HttpApi.feedback. onCreate binds the views and logs the AppLog session identifiers.
 * onClick either closes the screen or validates and submits the message, and the screen closes
 * when the HTTP callback runs.
 */
package com.dorvenix.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvenix.BaseActivity;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.http.HttpApi;
import com.dorvenix.http.IHttpCallback;
import com.bytedance.applog.AppLog;

import org.json.JSONException;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private ImageButton btnSend;
    private EditText msgTxt;
    private EditText wxED;
    private EditText phoneED;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeback);
        btnBack = findViewById(R.id.btnBack);
        btnSend = findViewById(R.id.btnSend);
        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        msgTxt = findViewById(R.id.msgText);
        wxED = findViewById(R.id.wxTxt);
        phoneED = findViewById(R.id.phoneTxt);

        // These identifiers are only written to the log here; they are not sent with the feedback.
        String ssid = AppLog.getSsid();
        String did = AppLog.getDid();
        String iid = AppLog.getIid();

        Log.e("TeaLog DataPlayerSdk ","ssid " + ssid);
        Log.e(" TeaLog DataPlayerSdk ","did " + did);
        Log.e("TeaLog DataPlayerSdk ","  iid " + iid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSend:
                String igame_msg = msgTxt.getText().toString();
                String wx = wxED.getText().toString();
                String phone = phoneED.getText().toString();
                // Only the message is required; empty WeChat or phone text passes through
                // unchanged. TextUtils.isEmpty checks for null or zero length only, so a message
                // of "  " is accepted.
                if (TextUtils.isEmpty(igame_msg)) {
                    Toast.makeText(MainApp.appContext, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }

                // The argument order is message, phone, WeChat. finish happens only inside the
                // callback, so the screen stays open until httpCallback is invoked.
                HttpApi.getInstance().feedback(igame_msg, phone, wx, new IHttpCallback() {
                    @Override
                    public void httpCallback(String s) throws JSONException {
                        Log.e("HttpApi   ", " feedback success " + s);
                        finish();
                    }
                });

                break;
        }
    }

}
