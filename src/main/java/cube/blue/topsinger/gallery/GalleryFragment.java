/*
 * Builds a screen with two horizontal rows of episodes and one native ad. onCreateView inflates
 * the layout, starts one AsyncTask per row, attaches a TitleListAdapter over each row's list,
 * wires the two labels to ListActivity, then sends a single native ad request. Each task fetches a
 * fixed program feed through ApiClient off the main thread. Back on the main thread, it refills
 * its row's list from the JSON and notifies that row's adapter. Tapping an episode in either row
 * opens MainActivity for that episode.
 */
package cube.blue.topsinger.gallery;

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

public class GalleryFragment extends Fragment implements TitleListAdapter.OnEpisodeClickListener {

    /**
     * Both adapters are assigned in onCreateView before it returns. The tasks' onPostExecute uses
     * them, and it runs on the main thread only after onCreateView has finished.
     */
    private TitleListAdapter firstAdapter;
    private TitleListAdapter secondAdapter;
    /**
     * Each list is created once per fragment instance. The load tasks clear and refill this same
     * instance, then notify the adapter that was built with it.
     */
    private ArrayList<Episode> firstList = new ArrayList<>();
    private ArrayList<Episode> secondList = new ArrayList<>();

    /**
     * Assigned only inside the native ad callback, from the ad_view in this fragment's root
     * layout.
     */
    private UnifiedNativeAdView adView;

    /**
     * Called through TitleListAdapter for a tapped episode in either row. The extras carry the
     * episode's own url, the whole Serializable Episode, and a program path built from its program
     * id. For example, programId "abc" gives "program/all/abc/", with a trailing slash that the
     * label paths below lack.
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
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);

        // The task starts before its adapter exists. This works because onPostExecute is posted to
        // the main thread and cannot run until this method returns, and by then firstAdapter is
        // set.
        GalleryFirstRowLoadTask task = new GalleryFirstRowLoadTask();
        task.execute();

        RecyclerView recyclerView1 = root.findViewById(R.id.recyclerView1);
        // With a fixed size, RecyclerView does not measure itself again when the adapter's
        // contents change.
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        firstAdapter = new TitleListAdapter(getContext(), firstList, this);
        recyclerView1.setAdapter(firstAdapter);

        TextView moreText1 = root.findViewById(R.id.uppum);
        moreText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same program path that the first-row task loads, but without its paging query.
                String mainUrl = "program/all/5d3bcb0c96be21135df7e8ea";
                Intent intent = new Intent(getContext(), ListActivity.class);
                intent.putExtra("url", mainUrl);
                startActivity(intent);
            }
        });

        // Same ordering as the first task: secondAdapter is assigned below before onPostExecute
        // can run.
        GallerySecondRowLoadTask task2 = new GallerySecondRowLoadTask();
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
                // Same path the second-row task loads, without the paging query.
                String mainUrl = "program/all/5dccf876681b8b7e5987f6ec";
                Intent intent = new Intent(getContext(), ListActivity.class);
                intent.putExtra("url", mainUrl);
                startActivity(intent);
            }
        });

        // The SDK is initialized with the app id from resources before the loader below is built
        // and used.
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));

        // requireContext throws if the fragment is not attached, while the getContext calls above
        // would return null instead.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(requireContext(), getString(R.string.ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // This can run after onCreateView has returned. root is captured from the
                // enclosing method, so every view looked up here belongs to this fragment's
                // inflated layout. Each asset view is registered on the ad view before its content
                // is filled.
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

                // INVISIBLE rather than GONE keeps the slot's space, so the ad layout keeps one
                // shape whether or not an optional asset is present.
                if (icon == null) {
                    adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Price, store and advertiser follow the same rule: hide the view when the asset
                // is null, otherwise show it and set its text.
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

                // The star rating is a Double. floatValue converts it for RatingBar, so 4.5
                // becomes 4.5f.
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

                // Called last, once every asset view is registered and filled, so the ad is bound
                // to a fully populated view.
                adView.setNativeAd(unifiedNativeAd);

            }
        });

        // A failed load is only logged here, and no ad content is put into ad_view.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
            }
        };

        com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(adListener).build();

        // Asks for a single ad using a default AdRequest.
        adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 1);

        return root;
    }

    /**
     * Loads the first row. It is an inner class so it can reach firstList and firstAdapter, and
     * the lint suppression silences the warning about that implicit fragment reference. It is
     * executed without arguments, so params is unused.
     */
    @SuppressLint("StaticFieldLeak")
    public class GalleryFirstRowLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fixed program path plus a query for page 1 with size 10. Whatever String fetchApi
            // returns is passed unchanged to onPostExecute.
            String feedUrl = "program/all/5d3bcb0c96be21135df7e8ea?pageNo=1&size=10";
            String res = ApiClient.fetchApi(feedUrl);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            // Runs on the main thread. The list is emptied and the adapter notified first, so the
            // row shows nothing while parsing. It stays empty if parsing fails before any episode
            // is added.
            try {
                firstList.clear();
                firstAdapter.notifyDataSetChanged();
                JSONObject jsonObject = new JSONObject(res);
                // Episodes are read only when status is true, so a false status leaves the row
                // empty. Any missing or mistyped key makes the getter throw JSONException, which
                // stops parsing at that point.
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

                        // Episode.name receives the program's pg_name, and Episode.programName
                        // receives the episode's own "name". Every episode in the row shares the
                        // same program id and program name.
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
                // Items added before the exception stay in the list. Example: if episodes has 3
                // entries and the second lacks "url", the first is added, parsing stops, size is
                // 1, and the notify below shows that one item.
                e.printStackTrace();
            }

            // Notified again when there is at least one item; the clear above was notified already.
            if (firstList.size() > 0) {
                firstAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Only defers to AsyncTask; nothing is prepared before the background fetch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }


    /**
     * Loads the second row, using the same parsing as the first task but with its own program
     * feed, secondList and secondAdapter.
     */
    @SuppressLint("StaticFieldLeak")
    public class GallerySecondRowLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Page 1, size 10 of the second program path. The raw response String goes to
            // onPostExecute.
            String feedUrl = "program/all/5dccf876681b8b7e5987f6ec?pageNo=1&size=10";
            String res = ApiClient.fetchApi(feedUrl);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Clearing and notifying before parsing leaves the row empty if the response
                // cannot be read.
                secondList.clear();
                secondAdapter.notifyDataSetChanged();
                JSONObject jsonObject = new JSONObject(res);
                boolean check = jsonObject.getBoolean("status");
                // A false status adds nothing. A missing key throws JSONException and ends the
                // loop early.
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
                        // Same cross mapping as the first row: the program name goes into name,
                        // and the episode name goes into programName.
                        episode.setName(program_name);
                        episode.setEpisodeNumber(episodeNumber);
                        episode.setProgramName(episode_name);
                        episode.setUrl(url);
                        secondList.add(episode);
                    }
                }
            } catch (JSONException e) {
                // Episodes added before the failure remain and are shown by the check below.
                e.printStackTrace();
            }

            // Notifies again only when something was added; an empty result was already shown by
            // the notify after clear.
            if (secondList.size() > 0) {
                secondAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Adds nothing before the background fetch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
