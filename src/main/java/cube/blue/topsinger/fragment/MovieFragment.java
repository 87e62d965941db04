/*
 * Shows the movie catalogue in a two-column grid and opens the player for the movie tapped.
 * onCreateView starts MovieListTask, which fetches the movies/all/ endpoint in the background. On
 * the main thread the task rebuilds movieItems, the list CategoryAdapter reads, from the JSON data
 * array. Taps come back through onCategoryClick, which forwards the item and the same endpoint
 * path to MoviePlayerActivity. The hosting activity must implement MovieListener or attaching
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

public class MovieFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener {

    private CategoryAdapter movieAdapter;
    /**
     * Shared by reference with the adapter, so the task mutates this list and then notifies the
     * adapter instead of passing new data.
     */
    private ArrayList<Episode> movieItems = new ArrayList<>();

    public MovieFragment() { }
    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface MovieListener {  }

    @Override
    public void onCategoryClick(Episode item) {

        // The player gets the item, its URL on its own, and, under mainurl, the endpoint path the
        // list came from.
        String url = item.getUrl();
        Intent intent = new Intent(getContext(), MoviePlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("data", item);
        intent.putExtra("mainurl","movies/all/");
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement MovieListener throws here at attach, before onCreate and
        // onCreateView run.
        if (context instanceof MovieListener) {
            MovieListener listener = (MovieListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_movie, container, false);
        // Starts before the adapter exists, but onPostExecute runs on the main thread after onCreateView
        // returns, so movieAdapter is set by then.
        new MovieListTask().execute();

        RecyclerView mRecyclerView1 = rootView.findViewById(R.id.recyclerView1);
        mRecyclerView1.setHasFixedSize(true);
        mRecyclerView1.setLayoutManager(new GridLayoutManager(getContext(), 2));
        movieAdapter = new CategoryAdapter(getContext(), movieItems, this);
        mRecyclerView1.setAdapter(movieAdapter);

        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    public class MovieListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            // The response string goes to onPostExecute unchanged.
            return ApiClient.fetchApi("movies/all/");

        }

        @Override
        protected void onPostExecute(String s) {

            try {

                // Emptying and notifying first means a false status or a broken body leaves an
                // empty grid rather than the previous contents.
                movieItems.clear();
                movieAdapter.notifyDataSetChanged();
                JSONObject jObj = new JSONObject(s);
                // A missing status key throws JSONException, which ends in the catch with the list
                // still empty.
                Boolean allow = jObj.getBoolean("status");
                if(allow){
                    JSONArray movieArray = jObj.getJSONArray("data");

                    // Each entry needs url and title. A missing key throws mid-loop: with three
                    // entries where the second lacks title, only the first is kept, and the later
                    // size check shows it.
                    for(int i=0;i<movieArray.length();i++){

                        JSONObject obj = movieArray.getJSONObject(i);
                        String movieUrl = obj.getString("url");
                        String movieTitle = obj.getString("title");

                        Episode item = new Episode();
                        // Every movie gets episode number 1.
                        item.setEpisodeNumber("1");
                        item.setProgramName(movieTitle);
                        item.setUrl(movieUrl);

                        movieItems.add(item);
                    }

                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Refreshed again only when something was parsed; the clear above was notified already.
            if(movieItems.size() >0){
                movieAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
