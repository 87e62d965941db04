/*
 * Lists saved images as thumbnails in a RecyclerView, marking selected items with a cyan
 * background and the rest white. An optional count limits how many leading items are shown, and
 * taps report the adapter position to the listener.
 */
package cube.blue.topsinger.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cube.blue.topsinger.R;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

public class SavedImageAdapter extends RecyclerView.Adapter<SavedImageAdapter.SavedViewHolder> {

    private Context context;
    private ArrayList<MenuItem2> items;
    private OnSavedClickListener listener;
    /**
     * The most items shown; the list's size is read again on each count, so a notify is enough
     * after the list changes.
     */
    private int count;

    class SavedViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView thumbnail;

        SavedViewHolder(View view) {
            super(view);
            this.itemView = view;
            thumbnail = itemView.findViewById(R.id.iv_photo);
            view.setOnClickListener(view1 -> listener.onImageClick(getAdapterPosition()));
        }
    }

    public SavedImageAdapter(Context context, ArrayList<MenuItem2> items, OnSavedClickListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
        // With this constructor count stays at the size the list had here, so items appended after
        // construction are not shown.
        this.count = items.size();
    }

    public SavedImageAdapter(Context context, ArrayList<MenuItem2> items, OnSavedClickListener listener, int count) {

        this.context = context;
        this.items = items;
        this.listener = listener;
        this.count = count;
    }

    /**
     * Worked cases: count 6 with 10 items shows 6; count 6 with 3 items shows 3.
     */
    @Override
    public int getItemCount() {
        // The count is capped at the list size, so binding never reads past the end.
        return Math.min(count, items.size());
    }

    @Override
    public void onBindViewHolder(SavedViewHolder holder, int position) {
        ImageView thumbnail = holder.thumbnail;
        View itemView = holder.itemView;
        MenuItem2 item = items.get(position);
        // Set on every bind in both branches, so a recycled row never keeps the previous item's
        // selection color.
        itemView.setBackgroundColor(item.isSelected() ? Color.CYAN : Color.WHITE);
        String title = item.getTitle();
        // The title is the location Glide loads the thumbnail from.
        Glide.with(context).load(title).into(thumbnail);
    }

    @Override
    public SavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_list, parent, false);
        return new SavedViewHolder(view);
    }

    public interface OnSavedClickListener {
        void onImageClick(int position);
    }
}
