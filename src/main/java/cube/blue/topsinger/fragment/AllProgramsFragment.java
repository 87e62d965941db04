/*
 * Shows three horizontal episode lists, one for each of three fixed program ids. onCreateView
 * starts one loader per list and binds a TitleListAdapter to the matching ArrayList field. Each
 * loader fetches the first page of ten episodes on a worker thread, then on the main thread clears
 * its list, refills it from the JSON reply and notifies its adapter. Tapping an episode opens
 * MainActivity with that episode, and tapping a section heading opens ListActivity with the
 * program's path.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.ListActivity;
import cube.blue.topsinger.MainActivity;
import cube.blue.topsinger.R;
import cube.blue.topsinger.adapter.TitleListAdapter;
import cube.blue.topsinger.api.ApiClient;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllProgramsFragment extends Fragment implements TitleListAdapter.OnEpisodeClickListener {

    /**
     * The three adapters are assigned in onCreateView, and each loader's onPostExecute reads the
     * matching one to call notifyDataSetChanged.
     */
    private TitleListAdapter uppumAdapter;

    private TitleListAdapter topsingerAdapter;

    private TitleListAdapter comedyAdapter;


    /**
     * The loaders clear and refill these lists in place, then notify the adapter that was built
     * from the same list.
     */
    private ArrayList<Episode> uppumEpisodes = new ArrayList<>();

    private ArrayList<Episode> topsingerEpisodes = new ArrayList<>();

    private ArrayList<Episode> comedyEpisodes = new ArrayList<>();



    /**
     * Sends the episode's own url, the episode object and a program path to MainActivity. For a
     * programId of abc, mainurl is "program/all/abc/". Passing the Episode through putExtra
     * requires it to be Parcelable or Serializable.
     */
    @Override
    public void onItemClick(Episode episode) {

        String url = episode.getUrl();
        String mainUrl = "program/all/" + episode.getProgramId() + "/";

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("data", episode);
        intent.putExtra("mainurl", mainUrl);
        startActivity(intent);
    }

    /**
     * Has no methods; it is only used as the type check in onAttach.
     */
    public interface FragmentListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // Attaching to a context that does not implement FragmentListener throws a
        // RuntimeException, so every host activity has to implement it.
        if (context instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached to the container; the framework attaches the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_all, container, false);


        //Topsinger

        new TopsingerLoader().execute();

        // The loader is started before the adapter field is set. This works because onPostExecute
        // is posted to the main thread, which cannot run it until onCreateView has returned.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so the first parsed episode appears at the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        topsingerAdapter = new TitleListAdapter(getContext(), topsingerEpisodes, this);
        recyclerView.setAdapter(topsingerAdapter);

        TextView topsinger = view.findViewById(R.id.topsinger);
        topsinger.setOnClickListener(v -> {

            Intent intent = new Intent(getContext(), ListActivity.class);
            // ListActivity receives the program path relative to the API base, the same form
            // fetchApi takes.
            intent.putExtra("url" , "program/all/5d3bd33d96be21135df7e8ed/");

            startActivity(intent);

        });






        //Uppum

        new UppumLoader().execute();

        RecyclerView recyclerView1 = view.findViewById(R.id.recyclerView1);
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        uppumAdapter = new TitleListAdapter(getContext(), uppumEpisodes, this);
        recyclerView1.setAdapter(uppumAdapter);


        TextView uppum = view.findViewById(R.id.uppum);
        uppum.setOnClickListener(v -> {

            Intent intent = new Intent(getContext(), ListActivity.class);
            intent.putExtra("url" , "program/all/5d3bdb400c4fc91f472ebb71");

            startActivity(intent);

        });




        //Comedy

        new ComedyLoader().execute();

        RecyclerView recyclerView2 = view.findViewById(R.id.recyclerView2);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        comedyAdapter = new TitleListAdapter(getContext(), comedyEpisodes, this);
        recyclerView2.setAdapter(comedyAdapter);


        TextView comedy = view.findViewById(R.id.comedy);
        comedy.setOnClickListener(v -> {

            Intent intent = new Intent(getContext(), ListActivity.class);
            intent.putExtra("url" , "program/all/5d3bdbfd0c4fc91f472ebcc5");

            startActivity(intent);

        });



        return view;
    }




    /**
     * Only defers to the superclass; the loaders are not cancelled here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Loaders

    @SuppressLint("StaticFieldLeak")
    public class TopsingerLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... voids) {

            // Asks for page 1 with 10 items. The result is either the response body or the
            // fallback string from ApiClient.
            return ApiClient.fetchApi("program/all/5d3bd33d96be21135df7e8ed?pageNo=1&size=10");

        }

        @Override
        protected void onPostExecute(String json) {

            try {

                // Clearing first means a failed request, a false status or a parse error all leave
                // the list empty rather than stale.
                topsingerEpisodes.clear();
                topsingerAdapter.notifyDataSetChanged();

                JSONObject object = new JSONObject(json);
                // A missing status key makes getBoolean throw JSONException, which is caught below
                // and skips parsing.
                if (object.getBoolean("status")) {
                    JSONArray array = object.getJSONArray("episodes");
                    JSONObject data = object.getJSONObject("program");
                    String programName = data.getString("pg_name");
                    // The program's name and id are copied onto every episode, and onItemClick
                    // later builds mainurl from this id.
                    String programId = data.getString("_id");

                    // Each element needs string fields episodeNumber, url and name. If, say, the
                    // third element lacks url, getString throws, the first two episodes stay in
                    // the list and the rest are skipped.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String episodeNumber = jsonObject.getString("episodeNumber");
                        String url = jsonObject.getString("url");
                        String name = jsonObject.getString("name");

                        Episode episode = new Episode();
                        episode.setProgramId(programId);
                        episode.setProgramName(programName);
                        episode.setEpisodeNumber(episodeNumber);
                        episode.setName(name);
                        episode.setUrl(url);

                        topsingerEpisodes.add(episode);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Notified again only when something was parsed; the clear above was notified already.
            if(topsingerEpisodes.size() > 0){
                topsingerAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Same flow as TopsingerLoader for the second program id, filling uppumEpisodes and notifying
     * uppumAdapter.
     */
    @SuppressLint("StaticFieldLeak")
    public class UppumLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... voids) {

            return ApiClient.fetchApi("program/all/5d3bdb400c4fc91f472ebb71?pageNo=1&size=10");

        }

        @Override
        protected void onPostExecute(String json) {

            try {

                // As in TopsingerLoader, clearing before parsing leaves the list empty when the
                // reply is the fallback or is malformed.
                uppumEpisodes.clear();
                uppumAdapter.notifyDataSetChanged();

                JSONObject object = new JSONObject(json);
                if (object.getBoolean("status")) {
                    JSONArray array = object.getJSONArray("episodes");
                    JSONObject data = object.getJSONObject("program");
                    String programName = data.getString("pg_name");
                    String programId = data.getString("_id");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String episodeNumber = jsonObject.getString("episodeNumber");
                        String url = jsonObject.getString("url");
                        String name = jsonObject.getString("name");

                        Episode episode = new Episode();
                        episode.setProgramId(programId);
                        episode.setProgramName(programName);
                        episode.setEpisodeNumber(episodeNumber);
                        episode.setName(name);
                        episode.setUrl(url);

                        uppumEpisodes.add(episode);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if(uppumEpisodes.size() > 0){
                uppumAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Same flow again for the third program id, filling comedyEpisodes and notifying
     * comedyAdapter.
     */
    @SuppressLint("StaticFieldLeak")
    public class ComedyLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... voids) {

            return ApiClient.fetchApi("program/all/5d3bdbfd0c4fc91f472ebcc5?pageNo=1&size=10");

        }

        @Override
        protected void onPostExecute(String json) {

            try {

                comedyEpisodes.clear();
                comedyAdapter.notifyDataSetChanged();

                JSONObject object = new JSONObject(json);
                // The fallback string from ApiClient parses with status false, so nothing is added
                // on a failed request.
                if (object.getBoolean("status")) {
                    JSONArray array = object.getJSONArray("episodes");
                    JSONObject data = object.getJSONObject("program");
                    String programName = data.getString("pg_name");
                    String programId = data.getString("_id");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String episodeNumber = jsonObject.getString("episodeNumber");
                        String url = jsonObject.getString("url");
                        String name = jsonObject.getString("name");

                        Episode episode = new Episode();
                        episode.setProgramId(programId);
                        episode.setProgramName(programName);
                        episode.setEpisodeNumber(episodeNumber);
                        episode.setName(name);
                        episode.setUrl(url);

                        comedyEpisodes.add(episode);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if(comedyEpisodes.size() > 0){
                comedyAdapter.notifyDataSetChanged();
            }

        }
    }



}
