/*
 * Shows video items as cards with a locally made thumbnail, a caption, the file name and a
 * download button. Binding reads the item's title as the video's file path and its imageUrl as
 * caption text; a card tap reports the adapter position and the button reports the path through
 * the listener.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cube.blue.topsinger.R;
import cube.blue.topsinger.helper.SquareImageView;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MenuItem2> items;
    private OnVideoActionListener listener;

    public VideoListAdapter(Context context, ArrayList<MenuItem2> items, OnVideoActionListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView saveButton;
        TextView title, date;
        SquareImageView photo;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            photo = itemView.findViewById(R.id.iv_photo);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.textview1);
            saveButton = itemView.findViewById(R.id.save1);
            itemView.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        MenuItem2 item = items.get(position);
        TextView title = viewHolder.title;
        TextView dateView = viewHolder.date;
        String caption = item.getImageUrl();
        title.setText(caption);
        dateView.setText(caption);
        String mediaPath = item.getTitle();
        // Example: a/b/clip.mp4 gives clip.mp4; a path with no slash is shown whole, since
        // lastIndexOf gives -1 and the substring starts at 0.
        String fileName = mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
        dateView.setText(fileName);
        // Decodes a small thumbnail from the file on each bind; a null result from an unreadable
        // video leaves the tile empty.
        Bitmap bit = ThumbnailUtils.createVideoThumbnail(item.getTitle(), MediaStore.Images.Thumbnails.MINI_KIND);
        viewHolder.photo.setImageBitmap(bit);
        ImageView saveButton = viewHolder.saveButton;
        Glide.with(context).load(R.drawable.ic_file_download_black_24dp).into(saveButton);
        // The handler looks the item up by the position given to this bind and passes its title
        // path; it is set again on each bind, so a recycled card does not keep an old handler.
        saveButton.setOnClickListener(view1 ->
        {
            final MenuItem2 item1 = items.get(position);
            listener.onDownloadClick(item1.getTitle());
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    /**
     * Both callbacks are called from view clicks; onDownloadClick gets the title, which binding
     * treats as the file path.
     */
    public interface OnVideoActionListener {

        void onItemClick(int position);

        void onDownloadClick(String url);
    }
}
