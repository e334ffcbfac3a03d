/*
 * Parses the recommended-games reply into RecommendedData entries and keeps them in the static
 * recList that the dialog's adapter reads.
 */
package recommend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One recommended game, and the list from the last api/v2/opengame/lst reply.
 */
public class RecommendedData {
    public static List<RecommendedData> recList = new ArrayList<>();

    public String name;
    public String packname;
    public String url;
    public String desc;

    /** json: the whole reply, {"code":0,"data":[{"name","packname","url","desc"}, ...]}. */
    public static void setRecData(String json) throws JSONException {
        // A reply without a "data" array throws JSONException and leaves recList as it was;
        // missing fields in an entry become empty strings through optString.
        JSONArray data = new JSONObject(json).getJSONArray("data");
        List<RecommendedData> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            RecommendedData game = new RecommendedData();
            game.name = item.optString("name");
            game.packname = item.optString("packname");
            game.url = item.optString("url");
            game.desc = item.optString("desc");
            list.add(game);
        }
        // Assigned only after the whole list is built, so readers never see a half-filled list.
        recList = list;
    }
}
