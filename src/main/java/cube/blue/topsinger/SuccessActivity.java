/*
 * Shows a save-status screen together with a native ad. onCreate starts Mobile Ads initialization
 * with the activity as its listener; that callback sets the status text and hides the progress
 * bar. It then requests one native ad and, when the ad arrives, registers the ad's asset views and
 * fills them the way ContentAdapter fills list ads. The close button finishes the activity.
 */
package cube.blue.topsinger;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SuccessActivity extends AppCompatActivity implements OnInitializationCompleteListener {


    /**
     * Assigned only when an ad arrives; it stays null if none loads.
     */
    private UnifiedNativeAdView adView;
    TextView statusText;
    ImageButton closeButton;
    ProgressBar progressBar;


    @Override
    public void onInitializationComplete(InitializationStatus status) {
        statusText.setText("Succesfully Saved");
        progressBar.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        closeButton = findViewById(R.id.ad_close);
        progressBar = findViewById(R.id.progress);
        // These views must be found before MobileAds.initialize, because its completion callback
        // uses them.
        statusText = findViewById(R.id.textView);

        MobileAds.initialize(getApplicationContext(), this);

        // Built with the application context and the same ad unit string resource that
        // TestActivity uses.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.ad_unit_id));
        builder.forUnifiedNativeAd(nativeAd -> {
            // The asset views are looked up and registered for each loaded ad, before any of them
            // is filled.
            adView = findViewById(R.id.ad_view);
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


            NativeAd.Image icon = nativeAd.getIcon();
            // A missing optional asset becomes INVISIBLE and keeps its space in the layout; a
            // present one is filled and made VISIBLE.
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // The ad is attached last, after every asset view is registered and filled.
            adView.setNativeAd(nativeAd);


        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failure is only logged; no further ad is requested here, and the ad view keeps
                // its layout defaults.
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
            }
        }).build();

        // Asks for a single ad, so the callback above delivers at most one ad for this request.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);


        closeButton.setOnClickListener(v -> {
            // Closing ends the activity whether or not initialization or the ad has finished.
            finish();
        });

    }
}
