/*
 * Reuses MainActivity's player, start-up and loader, swapping in category-style rows and a parser
 * for a flat list of titled videos. Each entry becomes an Episode with no name, so the shared play
 * method titles it by the entry's title alone.
 */
package cube.blue.topsinger;

import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.adapter.CategoryAdapter;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity for a movie or song: "mainurl" is a list of {status, data: [{url, title}]}.
 */
public class MoviePlayerActivity extends MainActivity {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new CategoryAdapter(this, items, this::play);
    }

    @Override
    protected ArrayList<Episode> parse(String json) {
        ArrayList<Episode> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            if (object.getBoolean("status")) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    Episode item = new Episode();
                    // Every item gets number "1", and the title goes into programName because name
                    // stays null.
                    item.setEpisodeNumber("1");
                    item.setProgramName(entry.getString("title"));
                    item.setUrl(entry.getString("url"));
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
