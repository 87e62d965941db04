/*
 * Fetches one program's JSON on a background task and shows its episodes in a vertical list that
 * starts empty. The episodes list is created once and handed to the adapter. The loader therefore
 * refills it in place and then notifies the adapter. A tapped episode opens MainActivity with the
 * episode's video id, the episode itself and the program path to list beside the player.
 */
package cube.blue.topsinger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.adapter.TitleListAdapter;
import cube.blue.topsinger.api.ApiClient;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;

/**
 * Lists every episode of the program whose path comes as "url"; a tap opens MainActivity.
 */
public class ListActivity extends AppCompatActivity implements TitleListAdapter.OnEpisodeClickListener {

    /**
     * The adapter holds this same object, so it must be refilled, never reassigned, or the adapter
     * would keep showing the old list.
     */
    private final ArrayList<Episode> episodes = new ArrayList<>();
    private TitleListAdapter adapter;

    @Override
    public void onItemClick(Episode episode) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", episode.getUrl());
        intent.putExtra("data", episode);
        // Rebuilt from the program id with a trailing slash, e.g. id abc gives "program/all/abc/".
        intent.putExtra("mainurl", "program/all/" + episode.getProgramId() + "/");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TitleListAdapter(this, episodes, this);
        list.setAdapter(adapter);
        // The "url" extra is an API path, which ApiClient fetches off the main thread.
        new ProgramLoader().execute(getIntent().getStringExtra("url"));
    }

    @SuppressLint("StaticFieldLeak")
    private class ProgramLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... paths) {
            return ApiClient.fetchApi(paths[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            // parseProgram gives an empty list on a false status or a JSON error, so clearing
            // first leaves the list empty then.
            episodes.clear();
            episodes.addAll(MainActivity.parseProgram(json));
            // Every episode carries the same program fields, so the first one names the screen;
            // with no episodes the title is left as it was.
            if (!episodes.isEmpty()) {
                setTitle(episodes.get(0).getProgramName());
            }
            adapter.notifyDataSetChanged();
        }
    }
}
