/*
 * Shows episodes in a RecyclerView, each row carrying the episode name with a season-one episode
 * label and a video thumbnail, and hands the tapped Episode to the listener.
 */
package cube.blue.topsinger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cube.blue.topsinger.R;
import cube.blue.topsinger.model.Episode;

import java.util.ArrayList;

/**
 * Adapter for Episode List
 */
public class TitleListAdapter extends RecyclerView.Adapter<TitleListAdapter.EpisodeViewHolder> {

    private Context context;
    private OnEpisodeClickListener listener;
    private ArrayList<Episode> items;

    /**
     * Interface for EpisodeList Clicks
     */
    public interface OnEpisodeClickListener {
        void onItemClick(Episode item);
    }

    /**
     * Constructor to Accept Context, EpisodeList Item and Interface
     */
    public TitleListAdapter(Context context, ArrayList<Episode> items, OnEpisodeClickListener listener) {

        this.context = context;
        this.listener = listener;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final EpisodeViewHolder holder, int position) {

        // For name Pilot and episode number 3 the text is Pilot, a line break, then S1 E3; the
        // season is always shown as 1 and only the episode number is uppercased.
        holder.title.setText(items.get(position).getName() + "\nS1 E" + items.get(position).getEpisodeNumber().toUpperCase());
        ImageView thumbnail = holder.thumbnail;
        // The item's url is used as a video id to build the address of its medium-quality
        // thumbnail on the public YouTube image host, which Glide loads.
        String videoId = items.get(position).getUrl();
        String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
        Glide.with(context).load(thumbnailUrl).into(thumbnail);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list, viewGroup, false);
        return new EpisodeViewHolder(v);
    }

    /**
     * ViewHolder Class
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView thumbnail;

        EpisodeViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.category);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            // The Episode is looked up at click time by the holder's current adapter position, so
            // the listener gets the item now shown in that row.
            itemView.setOnClickListener(v -> listener.onItemClick(items.get(getAdapterPosition())));
        }
    }
}
