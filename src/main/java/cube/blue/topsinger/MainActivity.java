/*
 * Plays one video in a WebView and lists related items beneath it, filling the list with a
 * background fetch of the "mainurl" path. onCreate builds the player and the list, asks
 * createAdapter for the rows and plays the intent's episode before the list has loaded. The loader
 * passes its JSON through parse into the shared items list and notifies the adapter. Subclasses
 * override createAdapter and parse to change the row layout and the JSON shape. play stays shared,
 * so a tapped row replaces the video and the title in place.
 */
package cube.blue.topsinger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.adapter.TitleListAdapter;
import cube.blue.topsinger.api.ApiClient;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video id given as "url" in a WebView on its YouTube embed address, shows the episode
 * given as "data", and lists the items of the "mainurl" path; tapping one plays it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Protected so subclass adapters share it; it is refilled in place, never reassigned.
     */
    protected final ArrayList<Episode> items = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private WebView player;
    private TextView title;

    /**
     * Called once from onCreate; each tapped row is routed to play.
     */
    protected RecyclerView.Adapter<?> createAdapter() {
        return new TitleListAdapter(this, items, this::play);
    }

    /**
     * Parses a program page: {status, program: {_id, pg_name}, episodes: [{episodeNumber, url,
     * name}]}. A false status gives no episodes; a JSON error keeps those parsed before it.
     */
    protected ArrayList<Episode> parse(String json) {
        return parseProgram(json);
    }

    /**
     * Static so ListActivity can reuse it without an instance; every episode gets the same program
     * id and name copied in.
     */
    static ArrayList<Episode> parseProgram(String json) {
        ArrayList<Episode> episodes = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            // A missing status, episodes or program key throws JSONException, which the catch
            // turns into an empty result.
            if (object.getBoolean("status")) {
                JSONArray array = object.getJSONArray("episodes");
                JSONObject program = object.getJSONObject("program");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    Episode episode = new Episode();
                    episode.setProgramId(program.getString("_id"));
                    episode.setProgramName(program.getString("pg_name"));
                    episode.setEpisodeNumber(entry.getString("episodeNumber"));
                    episode.setName(entry.getString("name"));
                    episode.setUrl(entry.getString("url"));
                    episodes.add(episode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return episodes;
    }

    protected void play(Episode episode) {
        player.loadUrl("https://www.youtube.com/embed/" + episode.getUrl());
        // With no name, as for movie items, only the program name shows; otherwise the name plus a
        // season-one label, e.g. name "Episode 3" and number "3" give "Episode 3\nS1 E3".
        title.setText(episode.getName() == null ? episode.getProgramName()
                : episode.getName() + "\nS1 E" + episode.getEpisodeNumber());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        player = findViewById(R.id.web_view);
        // The embed page needs JavaScript for its player.
        player.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page loads inside this WebView instead of handing them to
        // another app.
        player.setWebViewClient(new WebViewClient());
        title = findViewById(R.id.title);

        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Created before the loader starts, since onPostExecute notifies this adapter.
        adapter = createAdapter();
        list.setAdapter(adapter);

        Intent intent = getIntent();
        // The intent must carry an Episode as "data"; its url is overwritten with the separate
        // "url" extra, so that id is what plays.
        Episode episode = (Episode) intent.getSerializableExtra("data");
        episode.setUrl(intent.getStringExtra("url"));
        play(episode);
        // The first video plays at once; the list below arrives later from the fetch.
        new ItemsLoader().execute(intent.getStringExtra("mainurl"));
    }

    @SuppressLint("StaticFieldLeak")
    private class ItemsLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... paths) {
            return ApiClient.fetchApi(paths[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            items.clear();
            items.addAll(parse(json));
            adapter.notifyDataSetChanged();
        }
    }
}
