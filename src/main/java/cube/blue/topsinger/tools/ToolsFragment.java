/*
 * Builds a screen with two horizontal episode rows and one native ad. onCreateView inflates the
 * layout, starts a load task per row, attaches a TitleListAdapter over each row's list, points the
 * two labels at ListActivity, and requests a single native ad. Each task fetches a fixed program
 * feed via ApiClient in the background. On the main thread it rebuilds its row's list from the
 * JSON and notifies that row's adapter. A tapped episode opens MainActivity with that episode.
 */
package cube.blue.topsinger.tools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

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

public class ToolsFragment extends Fragment implements TitleListAdapter.OnEpisodeClickListener {

    /**
     * Set in onCreateView before it returns. The row tasks' onPostExecute calls them and cannot
     * run before then, because it is delivered on the main thread.
     */
    private TitleListAdapter firstAdapter;
    private TitleListAdapter secondAdapter;
    /**
     * Created once per fragment. The tasks clear and refill these same instances and then notify
     * the adapters built with them.
     */
    private ArrayList<Episode> firstList = new ArrayList<>();
    private ArrayList<Episode> secondList = new ArrayList<>();

    /**
     * Assigned only when the native ad arrives, from ad_view in the inflated root.
     */
    private UnifiedNativeAdView adView;

    /**
     * TitleListAdapter calls this for a tapped episode in either row. It passes the episode url,
     * the Serializable Episode, and a program path such as "program/all/abc/" for programId "abc",
     * with a trailing slash that the label paths below lack.
     */
    @Override
    public void onItemClick(Episode episode) {
        String targetUrl = episode.getUrl();
        String mainUrl = "program/all/"+episode.getProgramId()+"/";
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra ("url", targetUrl);
        intent.putExtra ("data", episode);
        intent.putExtra("mainurl", mainUrl);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_tools, container, false);

        // Starting the task before firstAdapter exists works because its onPostExecute is queued
        // on the main thread until this method returns.
        ToolsFirstRowLoadTask task = new ToolsFirstRowLoadTask();
        task.execute();

        RecyclerView recyclerView1 = root.findViewById(R.id.recyclerView1);
        // A fixed-size RecyclerView skips measuring itself again when adapter contents change.
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        firstAdapter = new TitleListAdapter(getContext(), firstList, this);
        recyclerView1.setAdapter(firstAdapter);

        TextView moreText1 = root.findViewById(R.id.uppum);
        moreText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program path the first-row task fetches, minus its page and size query.
                String mainUrl = "program/all/5e3a576a364239190ca07f38";
                Intent intent = new Intent(getContext(), ListActivity.class);
                intent.putExtra("url", mainUrl);
                startActivity(intent);
            }
        });

        // secondAdapter is assigned below, before this task's result can be delivered.
        ToolsSecondRowLoadTask task2 = new ToolsSecondRowLoadTask();
        task2.execute();

        RecyclerView recyclerView2 = root.findViewById(R.id.recyclerView2);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        secondAdapter = new TitleListAdapter(getContext(), secondList, this);
        recyclerView2.setAdapter(secondAdapter);

        TextView moreText2 = root.findViewById(R.id.comedy);
        moreText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second-row task's program path, minus its paging query.
                String mainUrl = "program/all/5e3a5e3c364239190ca07f43";
                Intent intent = new Intent(getContext(), ListActivity.class);
                intent.putExtra("url", mainUrl);
                startActivity(intent);
            }
        });

        // The SDK is initialized with the app id resource before the loader is built.
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        // requireContext throws when the fragment is detached; the getContext calls above would
        // return null instead.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(requireContext(), getString(R.string.ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // This may run after onCreateView has returned. The captured root makes every
                // lookup target this fragment's layout, and each asset view is registered before
                // it is filled.
                adView = (UnifiedNativeAdView) root.findViewById(R.id.ad_view);
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                // Some assets are guaranteed to be in every UnifiedNativeAd.
                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
                // check before trying to display them.
                NativeAd.Image icon = unifiedNativeAd.getIcon();

                // INVISIBLE keeps the slot's layout space, unlike GONE, so the ad keeps its shape
                // when an optional asset is missing.
                if (icon == null) {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Price, store and advertiser use the same rule: a null asset hides its view,
                // otherwise the view is shown with the text.
                if (unifiedNativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                }

                if (unifiedNativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                }

                // getStarRating returns a Double. floatValue feeds RatingBar, so 3.0 becomes 3.0f.
                if (unifiedNativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (unifiedNativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Binding happens only after every asset view is registered and filled.
                adView.setNativeAd(unifiedNativeAd);

            }
        });

        // A failure is only logged, and ad_view receives no ad content.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
            }
        };

        com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(adListener).build();

        // One ad is requested, with a default AdRequest.
        adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 1);

        return root;
    }

    /**
     * Loads the first row. It is an inner class so it can use firstList and firstAdapter, and the
     * lint suppression covers the implicit fragment reference this creates. It runs without
     * arguments, so params is ignored.
     */
    @SuppressLint("StaticFieldLeak")
    public class ToolsFirstRowLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fixed program path with a page 1, size 10 query. fetchApi's String result is handed
            // as is to onPostExecute.
            String feedUrl = "program/all/5e3a576a364239190ca07f38?pageNo=1&size=10";
            String res = ApiClient.fetchApi(feedUrl);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            // Main-thread step. Emptying the list and notifying first leaves the row blank during
            // parsing, and blank if parsing fails before the first episode.
            try {
                firstList.clear();
                firstAdapter.notifyDataSetChanged();
                JSONObject jsonObject = new JSONObject(res);
                // Episodes are read only for a true status. Any missing or mistyped key makes its
                // getter throw JSONException, which ends parsing there.
                boolean check = jsonObject.getBoolean("status");
                if (check) {
                    JSONArray arrEpisodes = jsonObject.getJSONArray("episodes");
                    JSONObject jsonProgram = jsonObject.getJSONObject("program");
                    String program_name = jsonProgram.getString("pg_name");
                    String objectId = jsonProgram.getString("_id");

                    for (int i = 0; i < arrEpisodes.length(); i++) {
                        JSONObject jsonEpisode = arrEpisodes.getJSONObject(i);

                        String episodeNumber = jsonEpisode.getString("episodeNumber");
                        String url = jsonEpisode.getString("url");
                        String episode_name = jsonEpisode.getString("name");

                        // The program's pg_name goes into name and the episode's "name" into
                        // programName. All episodes in the row share one program id and program
                        // name.
                        Episode episode = new Episode();
                        episode.setProgramId(objectId);
                        episode.setName(program_name);
                        episode.setEpisodeNumber(episodeNumber);
                        episode.setProgramName(episode_name);
                        episode.setUrl(url);
                        firstList.add(episode);
                    }
                }
            } catch (JSONException e) {
                // Entries added before the exception are kept. Example: with 4 episodes and the
                // third lacking "episodeNumber", 2 are added, and the check below shows them.
                e.printStackTrace();
            }

            // A second notify happens only when at least one episode was added.
            if (firstList.size() > 0) {
                firstAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Only calls the superclass; no preparation before the fetch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }


    /**
     * Loads the second row, parsing the same way as the first task but with the second feed,
     * secondList and secondAdapter.
     */
    @SuppressLint("StaticFieldLeak")
    public class ToolsSecondRowLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Page 1, size 10 of the second program path. The raw String goes to onPostExecute.
            String feedUrl = "program/all/5e3a5e3c364239190ca07f43?pageNo=1&size=10";
            String res = ApiClient.fetchApi(feedUrl);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Clear and notify first, so an unreadable response leaves the row empty.
                secondList.clear();
                secondAdapter.notifyDataSetChanged();
                JSONObject jsonObject = new JSONObject(res);
                boolean check = jsonObject.getBoolean("status");
                // A false status adds nothing, and a missing key stops the loop via JSONException.
                if (check) {
                    JSONArray arrEpisodes = jsonObject.getJSONArray("episodes");
                    JSONObject jsonProgram = jsonObject.getJSONObject("program");
                    String program_name = jsonProgram.getString("pg_name");
                    String objectId = jsonProgram.getString("_id");

                    for (int i = 0; i < arrEpisodes.length(); i++) {
                        JSONObject jsonEpisode = arrEpisodes.getJSONObject(i);

                        String episodeNumber = jsonEpisode.getString("episodeNumber");
                        String url = jsonEpisode.getString("url");
                        String episode_name = jsonEpisode.getString("name");

                        Episode episode = new Episode();
                        episode.setProgramId(objectId);
                        // Same cross mapping: the program name is stored in name, and the episode
                        // name in programName.
                        episode.setName(program_name);
                        episode.setEpisodeNumber(episodeNumber);
                        episode.setProgramName(episode_name);
                        episode.setUrl(url);
                        secondList.add(episode);
                    }
                }
            } catch (JSONException e) {
                // Episodes parsed before the failure stay in secondList.
                e.printStackTrace();
            }

            // Notifies only when something was added; an empty list was already shown after clear.
            if (secondList.size() > 0) {
                secondAdapter.notifyDataSetChanged();
            }
        }

        /**
         * No setup runs before the background fetch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
