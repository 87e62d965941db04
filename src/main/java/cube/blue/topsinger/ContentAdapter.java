/*
 * Shows a mixed list of episodes and native ads in a RecyclerView. getItemViewType gives type 1
 * for a UnifiedNativeAd and 0 for anything else. onCreateViewHolder uses that type to inflate the
 * ad layout into an AdViewHolder or the item layout into an EpisodeViewHolder, and
 * onBindViewHolder casts the holder and the item by the same type. The list is held by reference,
 * so it must contain only Episode and UnifiedNativeAd objects.
 */
package cube.blue.topsinger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import cube.blue.topsinger.model.Episode;

import java.util.List;

class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    /**
     * This is the caller's own list, not a copy; every entry that is not an ad is cast to Episode
     * when bound.
     */
    private final List<Object> items;

    public ContentAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbnailView;

        EpisodeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.category);
            thumbnailView = view.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Fills the views that AdViewHolder registered with the data of one ad, hides the optional
     * assets the ad lacks, then attaches the ad to the view.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // These assets may be missing, so check them before displaying.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the empty slot's space, so the ad layout keeps its
        // shape; a recycled holder that hid an asset shows it again once a later ad has that
        // asset.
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

        // Hands the populated view over to the native ad.
        adView.setNativeAd(nativeAd);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for an ad and 0 otherwise; onCreateViewHolder and onBindViewHolder both branch
        // on this value.
        return (items.get(position) instanceof UnifiedNativeAd) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int viewType = getItemViewType(position);

        // Any type other than 1 is treated as an episode, matching onCreateViewHolder.
        if (viewType != 1) {
            EpisodeViewHolder holder = (EpisodeViewHolder) viewHolder;
            Episode episode = (Episode) items.get(position);
            // For example, the name "Intro" and episode number "2b" give a two-line title, "Intro"
            // then "S1 E2B".
            holder.titleView.setText(episode.getName() + "\n" + "S1 E" + episode.getEpisodeNumber().toUpperCase());
            ImageView imageview = holder.thumbnailView;
            // Glide loads the thumbnail in the background, using the episode's url field as a
            // YouTube video id.
            Glide.with(context)
                    .load("http://img.youtube.com/vi/" + episode.getUrl() + "/mqdefault.jpg").into(imageview);
        } else {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
            // The holder was created for type 1, so it is an AdViewHolder whose asset views are
            // already registered.
            UnifiedNativeAdView adHolder = ((AdViewHolder) viewHolder).getAdView();
            populateAdView(nativeAd, adHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_list, viewGroup, false);
            return new EpisodeViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_unified, viewGroup, false);
            return new AdViewHolder(view);
        }
    }
}
