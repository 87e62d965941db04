/*
 * Shows downloadable media items as cards in a RecyclerView: each card loads the image from the
 * item's title path, shows the item's imageUrl text as caption and the last path segment as a file
 * name, and carries a download button. Clicks go out through the listener, the card by adapter
 * position and the button with the item's path.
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
import cube.blue.topsinger.helper.SquareImageView;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MenuItem2> items;
    private OnMediaActionListener listener;

    public MediaGridAdapter(Context context, ArrayList<MenuItem2> items, OnMediaActionListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    public class MediaViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView title, date;
        ImageView saveButton;
        SquareImageView photo;

        MediaViewHolder(View view) {
            super(view);
            this.itemView = view;
            photo = itemView.findViewById(R.id.iv_photo);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.textview1);
            saveButton = itemView.findViewById(R.id.save1);

            // The position is read when clicked, not when bound, so it follows items moved since
            // binding.
            view.setOnClickListener(view1 -> listener.onItemClick(getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder viewHolder = (MediaViewHolder) holder;

        SquareImageView photo = viewHolder.photo;
        ImageView saveButton = viewHolder.saveButton;
        TextView title = viewHolder.title;
        TextView dateView = viewHolder.date;
        MenuItem2 item = items.get(position);
        String caption = item.getImageUrl();
        String mediaPath = item.getTitle();
        // Keeps the text after the last slash, e.g. a/b/c.jpg gives c.jpg; with no slash
        // lastIndexOf is -1, so the whole path is kept.
        String fileName = mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
        title.setText(caption);
        dateView.setText(fileName);
        Glide.with(context).load(item.getTitle()).into(photo);
        // The icon is loaded and the click handler replaced on every bind, so a recycled holder
        // reports this item's path.
        Glide.with(context).load(R.drawable.ic_file_download_black_24dp).into(saveButton);
        saveButton.setOnClickListener(view1 -> listener.onDownloadClick(item.getTitle()));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_row, parent, false);

        return new MediaViewHolder(itemView);
    }

    /**
     * Both callbacks are called from view clicks; onDownloadClick receives the item's title, which
     * binding uses as its media path.
     */
    public interface OnMediaActionListener {
        void onItemClick(int position);

        void onDownloadClick(String url);
    }
}
