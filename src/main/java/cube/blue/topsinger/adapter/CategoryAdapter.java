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
 * Adapter class for RecyclerView to display a list of categories.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    private OnCategoryClickListener listener;
    /**
     * Shared with the caller and never copied; the adapter reads it on every bind and click.
     */
    private ArrayList<Episode> items;

    /**
     * Constructor to initialize the adapter with context, items, and a click listener.
     *
     * @param context  The context of the application.
     * @param items    The ArrayList of Episode objects to display.
     * @param listener OnCategoryClickListener to handle category item clicks.
     */
    public CategoryAdapter(Context context, ArrayList<Episode> items, OnCategoryClickListener listener) {

        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * Get the total number of items in the dataset.
     *
     * @return The number of items in the dataset.
     */
    @Override
    public int getItemCount() {
        // The list is held by reference, so changes made by the caller only show after a notify
        // call on this adapter.
        return items.size();
    }

    /**
     * Binds data to the ViewHolder for a given position.
     *
     * @param holder   The ViewHolder to bind the data to.
     * @param position The position of the item in the dataset.
     */
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Upper-casing happens at bind time only; the stored program name keeps its case.
        holder.title.setText(items.get(position).getProgramName().toUpperCase());

        ImageView thumbnail = holder.thumbnail;
        String videoId = items.get(position).getUrl();
        String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
        // The thumbnail address is built from the episode URL, so getUrl() must hold a bare
        // YouTube video id, not a full link.
        Glide.with(context).load(thumbnailUrl).into(thumbnail);
    }

    /**
     * Creates a new ViewHolder when there are no existing ViewHolders available.
     *
     * @param viewGroup The ViewGroup into which the new ViewHolder will be added.
     * @param i         The viewType of the new View.
     * @return A new ViewHolder for the given viewType.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.movie_list, viewGroup, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Interface to handle category item clicks.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(Episode item);
    }

    /**
     * ViewHolder class to hold the reference to each item view's components.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView thumbnail;

        CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.category);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            // The position is read when the click happens, not when the holder is built, because
            // one holder is reused for many rows.
            itemView.setOnClickListener(v -> listener.onCategoryClick(items.get(getAdapterPosition())));
        }
    }
}
