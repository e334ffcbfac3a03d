/*
 * Update prompt whose views are built in onCreate, which runs on the first show(). The progress
 * and button setters use those views, so they may only be called after the dialog has been shown.
 * Clicks are reported to the listener set with setListener.
 */
package updateApk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvenix.awllx.R;

/**
 * 版本更新弹窗：标题、版本号、更新说明、下载进度、更新/取消按钮。
 * 不可取消时（强制更新）没有取消按钮，返回键也不关闭。
 */
public class UpdateDialog extends Dialog {
    private static final String TAG = "UpdateDialog";

    private final Activity activity;
    private final String title;
    private final String version;
    private final String des;
    private final String positive;
    private final String negative;
    private final boolean cancelable;

    private Button positiveBtn;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * May stay null; each click handler checks it, so clicks then do nothing.
     */
    private OnNormalDialogClickListener listener;

    public UpdateDialog(Activity activity, String title, String version, String des,
                        String positive, String negative, boolean cancelable) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.version = version;
        this.des = des;
        this.positive = positive;
        this.negative = negative;
        this.cancelable = cancelable;
    }

    public void setListener(OnNormalDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        setCancelable(cancelable);
        // Touches outside never close the dialog, even when it is cancelable.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.update_title)).setText(title);
        ((TextView) findViewById(R.id.update_version)).setText(version);
        ((TextView) findViewById(R.id.update_des)).setText(des);
        progressText = findViewById(R.id.update_progress_text);
        progressBar = findViewById(R.id.update_progress);
        positiveBtn = findViewById(R.id.update_positive);
        positiveBtn.setText(positive);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the button's current text, which the setPositiveButton methods
                    // change, so the listener can tell whether the click asked to download,
                    // install or download again.
                    listener.onPositive(positiveBtn.getText().toString());
                }
            }
        });
        Button negativeBtn = findViewById(R.id.update_negative);
        if (cancelable) {
            negativeBtn.setText(negative);
            // The button does not dismiss the dialog by itself; closing it is left to the
            // listener.
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
            // 返回键与取消按钮相同
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        // Unlike the negative button, a back-key cancel also dismisses the dialog.
                        listener.onNegative();
                    }
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }
    }

    /** 显示下载进度，count 为百分比 */
    public void setProgressCount(String count) {
        Log.d(TAG, "progress " + count);
        // Both progress views become visible on the first call and stay visible.
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(activity.getString(R.string.update_progress, count));
        // The label is set even when count is not a number; the bar then keeps its previous value
        // and only the error is logged.
        try {
            // For example "42" moves the bar to 42, while "42%" or "" fail to parse.
            progressBar.setProgress(Integer.parseInt(count));
        } catch (NumberFormatException e) {
            Log.e(TAG, "progress " + count, e);
        }
    }

    public void setPositiveButtonDownloading() {
        positiveBtn.setText(R.string.update_downloading);
        // Disabled so that further clicks are ignored while the download runs.
        positiveBtn.setEnabled(false);
    }

    public void setPositiveButtonDownloadingFinish() {
        positiveBtn.setText(R.string.click_install);
        // Enabled again so the next click, carrying the install text, reaches onPositive.
        positiveBtn.setEnabled(true);
    }

    public void setPositiveButtonDownload() {
        // The next click carries the redownload text to onPositive.
        positiveBtn.setText(R.string.update_redownload);
        positiveBtn.setEnabled(true);
    }

    public interface OnNormalDialogClickListener {
        void onPositive(String msg);

        void onNegative();
    }
}
