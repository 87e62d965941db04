/*
 * Shows a two-column grid of songs fetched from the songs/all/ API path, and opens
 * MoviePlayerActivity for a tapped song. onCreateView starts a SongLoader and sets up the adapter.
 * The loader fetches the JSON off the main thread, then rebuilds the shared songs list on the main
 * thread and notifies the adapter. The host activity must implement SongsListener, or attaching
 * fails.
 */
package cube.blue.topsinger.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.MoviePlayerActivity;
import cube.blue.topsinger.R;
import cube.blue.topsinger.adapter.CategoryAdapter;
import cube.blue.topsinger.api.ApiClient;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Backing list shared with songAdapter; only SongLoader.onPostExecute changes it.
     */
    private ArrayList<Episode> songs = new ArrayList<>();
    private CategoryAdapter songAdapter;

    @Override
    public void onCategoryClick(Episode song) {
        String songUrl = song.getUrl();
        Intent explicitIntent = new Intent(getContext(), MoviePlayerActivity.class);
        explicitIntent.putExtra("url", songUrl);
        explicitIntent.putExtra("data", song);
        explicitIntent.putExtra("mainurl", "songs/all/");
        startActivity(explicitIntent);
    }

    /**
     * Fetches in doInBackground and parses in onPostExecute on the main thread. The reply is read
     * as an object with a boolean status and a data array of objects holding url and title. Each
     * entry becomes an Episode whose episode number is fixed at "1". With status false the list
     * stays empty, and a JSONException keeps the entries parsed before it.
     */
    @SuppressLint("StaticFieldLeak")
    public class SongLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return ApiClient.fetchApi("songs/all/");
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                songs.clear();
                songAdapter.notifyDataSetChanged();
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject songData = data.getJSONObject(i);
                        String url = songData.getString("url");
                        String title = songData.getString("title");
                        Episode episode = new Episode();
                        episode.setEpisodeNumber("1");
                        episode.setProgramName(title);
                        episode.setUrl(url);
                        songs.add(episode);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Skipped when nothing parsed; the clear above was notified already.
            if (songs.size() > 0)
                songAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement SongsListener.
        if (context instanceof SongsListener) {
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        SongsListener listener = (SongsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);

        // The loader starts before songAdapter is assigned. This works because onPostExecute is
        // posted to the main thread and so can only run after onCreateView has returned.
        new SongLoader().execute();

        RecyclerView gridRecyclerView;

        gridRecyclerView = view.findViewById(R.id.recyclerView1);
        gridRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        songAdapter = new CategoryAdapter(getContext(), songs, this);
        gridRecyclerView.setAdapter(songAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public interface SongsListener {
    }
}
