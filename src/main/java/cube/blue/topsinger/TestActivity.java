package cube.blue.topsinger;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import cube.blue.topsinger.api.ApiClient;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one program's episodes and up to five native ads, then mixes the ads into the shared items
 * list shown by ContentFragment.
 */
public class TestActivity extends AppCompatActivity {


    private AdLoader adLoader;
    /**
     * Holds Episode and UnifiedNativeAd objects. ContentFragment takes this same instance through
     * getItems.
     */
    private List<Object> items = new ArrayList<>();
    private List<UnifiedNativeAd> ads = new ArrayList<>();


    /**
     * Spreads the ads evenly through items, then shows the list.
     */
    private void insertAds() {

        // Prevents division by zero. With no ads, the episodes are shown as they are.
        if (ads.size() <= 0) {
            showContentFragment();
            return;
        }

        // Example: 20 episodes and 5 ads give offset 20/5+1 = 5, so ads land at 0, 5, 10, 15, 20
        // with 4 episodes between them. The +1 absorbs the shift from each earlier insert, and
        // every index stays within the list size. Ads are asked for once the episodes are in; if
        // none came, offset is 1 and all ads come first.
        int offset = (items.size() / ads.size()) + 1;
        int index = 0;
        for (UnifiedNativeAd ad : ads) {
            items.add(index, ad);
            index = index + offset;
        }
        showContentFragment();
    }


    /**
     * Puts a new ContentFragment into fragment_container. The fragment reads items when it is
     * created.
     * Allowed after the state was saved, as the ads may arrive while in the background.
     */
    private void showContentFragment() {
        ContentFragment contentFragment = new ContentFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, contentFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void loadAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_unit_id));
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                ads.add(nativeAd);
                // Success and failure callbacks share this check, so either one can end up calling
                // insertAds.
                if (!adLoader.isLoading()) {
                    insertAds();
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                if (!adLoader.isLoading()) {
                    insertAds();
                }
            }
        }).build();

        // Up to five ads in one request.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }


    public List<Object> getItems() {
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // The loading fragment only on first creation; after recreation the restored fragment
        // stays until the items, fetched again, are shown.
        if (savedInstanceState == null) {
            LoadingFragment loadingFragment = new LoadingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, loadingFragment);
            fragmentTransaction.commit();
        }
        // Episodes first; the ads are asked for once they are in.
        new ProgramLoader().execute();


    }

    @SuppressLint("StaticFieldLeak")
    public class ProgramLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // First page, up to 100 episodes of one program.
            return ApiClient.fetchApi("program/all/5d3bd33d96be21135df7e8ed?pageNo=1&size=100");
        }

        @Override
        protected void onPostExecute(String jsonResponse) {

            // On a JSON error, episodes added before the failing entry stay in items.
            try {
                JSONObject json = new JSONObject(jsonResponse);
                boolean success = json.getBoolean("status");
                // When status is false, nothing is added.
                if (success) {
                    JSONArray episodes = json.getJSONArray("episodes");
                    JSONObject program = json.getJSONObject("program");

                    String program_name = program.getString("pg_name");
                    String program_id = program.getString("_id");

                    for (int i = 0; i < episodes.length(); i++) {
                        JSONObject entry = episodes.getJSONObject(i);
                        String episode_number = entry.getString("episodeNumber");
                        String video_id = entry.getString("url");
                        String video_title = entry.getString("name");

                        Episode episode = new Episode();
                        episode.setProgramId(program_id);
                        episode.setProgramName(program_name);
                        episode.setEpisodeNumber(episode_number);
                        episode.setName(video_title);
                        episode.setUrl(video_id);

                        items.add(episode);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadAds();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
