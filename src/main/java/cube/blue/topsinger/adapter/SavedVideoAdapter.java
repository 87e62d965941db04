/*
 * Lists saved videos as thumbnail tiles in a RecyclerView, building each thumbnail from the video
 * file at the item's title path on bind. A count can be passed to trim long lists, and taps report
 * the adapter position to the listener.
 */
package cube.blue.topsinger.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.R;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

public class SavedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MenuItem2> items;
    private OnVideoClickListener listener;
    private int count;

    public SavedVideoAdapter(Context context, ArrayList<MenuItem2> items, OnVideoClickListener listener) {

        this.items = items;
        this.listener = listener;
        // Here count is the starting size; once the list has more than six items the shown number
        // stays at this value even if the list grows.
        this.count = items.size();
    }

    public SavedVideoAdapter(Context context, ArrayList<MenuItem2> items, OnVideoClickListener listener, int count) {

        this.items = items;
        this.listener = listener;
        this.count = count;
    }

    /**
     * Worked cases: 10 items and count 6 show 6; 4 items show 4 whatever count is; exactly 6 items
     * show 6, since the test is strictly greater.
     */
    @Override
    public int getItemCount() {
        // The given count only applies when there are more than six items, as the list is now.
        // Count is not checked against the list size, so a value above items.size() fails on
        // bind.
        return items.size() > 6 ? count : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoThumbViewHolder viewHolder = (VideoThumbViewHolder) holder;
        MenuItem2 item = items.get(position);
        ImageView thumbnail = viewHolder.thumbnail;
        String path = item.getTitle();
        // MINI_KIND asks for a small thumbnail decoded from the file; the call returns null when
        // the video can't be read, which clears the image.
        Bitmap bit = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        thumbnail.setImageBitmap(bit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_video_list, parent, false);

        return new VideoThumbViewHolder(itemView);
    }


    public class VideoThumbViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView thumbnail;

        VideoThumbViewHolder(View itemView) {

            super(itemView);
            this.itemView = itemView;
            thumbnail = itemView.findViewById(R.id.iv_photo);
            this.itemView.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }

    public interface OnVideoClickListener {

        void onItemClick(int position);
    }
}
