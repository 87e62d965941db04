/*
 * Supplies ViewPager2 with video page fragments, one per media item, each made only when the pager
 * first needs that position.
 */
package cube.blue.topsinger.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cube.blue.topsinger.fragment.VideoFragment;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

/**
 * One VideoFragment per item, built from the item's title and the shared alreadySaved flag.
 */
public class VideoPagerAdapter extends FragmentStateAdapter {

    private ArrayList< MenuItem2> items;
    private boolean alreadySaved;

    public VideoPagerAdapter(FragmentActivity activity, ArrayList<MenuItem2> items, boolean alreadySaved) {
        super(activity);
        this.items = items;
        this.alreadySaved = alreadySaved;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Fragment createFragment(int position) {

        // The item's title is the video location handed to the fragment; alreadySaved is the one
        // flag from construction, the same for every page.
        return VideoFragment.newInstance(items.get(position).getTitle(), alreadySaved);
    }
}
