/*
 * Supplies ViewPager2 with photo page fragments, one per media item, created when the pager first
 * needs a position.
 */
package cube.blue.topsinger.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cube.blue.topsinger.fragment.PhotoFragment;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

/**
 * One PhotoFragment per item, each built from the item's title and the shared alreadySaved flag.
 */
public class ShowPagerAdapter extends FragmentStateAdapter {

    private ArrayList< MenuItem2 > items;
    private boolean alreadySaved;

    public ShowPagerAdapter(FragmentActivity activity, ArrayList<MenuItem2> items, boolean alreadySaved) {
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
        // The title is passed as the photo's path; alreadySaved is the same for every page, fixed
        // at construction.
        return PhotoFragment.newInstance(items.get(position).getTitle(), alreadySaved);
    }

}
