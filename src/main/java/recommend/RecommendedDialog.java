/*
 * Shows one row per entry of RecommendedData.recList, built by RecListAdapter and added straight
 * into a LinearLayout. Each row checks whether its game's package has a launch intent, which
 * decides the button's label and action. updateItem goes through the static adapter's data-set
 * observer to rebuild every row, so the installed state is looked up again.
 */
package recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenix.awllx.R;
import com.dorvenix.http.HttpApi;

/**
 * Lists the recommended games (RecommendedData.recList). An installed game opens and its reward is
 * claimed; any other opens its download page in the browser and the download is reported.
 */
public class RecommendedDialog extends Dialog {
    /**
     * Replaced by each new dialog, so updateItem refreshes only the most recent one, and it needs
     * a dialog to have been built first, because this field is null until then.
     */
    public static RecListAdapter recListAdapter;
    private final LinearLayout recList;

    public RecommendedDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recommend);
        recList = findViewById(R.id.recList);
        recListAdapter = new RecListAdapter(activity);
        // notifyDataSetChanged reaches this observer, which rebuilds all rows.
        recListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fillList();
            }
        });
        fillList();
        findViewById(R.id.btnRecClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Shows again which games are installed (after returning from the browser or a game). */
    public static void updateItem() {
        recListAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are inflated anew with no view reuse, which is what makes each refresh look the launch
     * intents up again.
     */
    private void fillList() {
        recList.removeAllViews();
        for (int i = 0; i < recListAdapter.getCount(); i++) {
            recList.addView(recListAdapter.getView(i, null, recList));
        }
    }

    public static class RecListAdapter extends BaseAdapter {
        private final Context context;

        /**
         * context is the dialog's activity, so startActivity in the rows needs no new-task flag.
         */
        RecListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Read at call time, so the count follows the latest setRecData.
            return RecommendedData.recList.size();
        }

        @Override
        public RecommendedData getItem(int position) {
            return RecommendedData.recList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false);
            final RecommendedData game = getItem(position);
            // Null when the package is not installed or has no launcher entry; a null intent gives
            // the download label and action.
            final Intent launch = context.getPackageManager().getLaunchIntentForPackage(game.packname);
            ((TextView) view.findViewById(R.id.recName)).setText(game.name);
            ((TextView) view.findViewById(R.id.recDesc)).setText(game.desc);
            TextView btn = view.findViewById(R.id.recBtn);
            btn.setText(launch != null ? R.string.rec_open : R.string.rec_download);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (launch != null) {
                        context.startActivity(launch);
                        // Installed game: it is opened, and the reward claim is sent with no
                        // callback, so its reply is not used.
                        HttpApi.getInstance().downloadGameReward(game.packname, null);
                    } else {
                        // Not installed: the game's url opens in the browser, and both the
                        // download and a status of 1 are reported for the package.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.url)));
                        HttpApi.getInstance().downloadGame(game.packname, "");
                        HttpApi.getInstance().downloadGameStatus(game.packname, 1);
                    }
                }
            });
            return view;
        }
    }
}
