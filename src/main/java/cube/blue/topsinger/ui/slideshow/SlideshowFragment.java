/*
 * Shows a three-page tabbed pager holding ImageListFragment, VideoFragment2 and SavedFragment.
 * Each view creation refills two index-aligned lists, passes the page list to the adapter, and
 * attaches a mediator that titles each tab from the title list by position.
 */
package cube.blue.topsinger.ui.slideshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cube.blue.topsinger.R;
import cube.blue.topsinger.adapter.SessionPagerAdapter;
import cube.blue.topsinger.fragment.ImageListFragment;
import cube.blue.topsinger.fragment.SavedFragment;
import cube.blue.topsinger.fragment.VideoFragment2;

import java.util.ArrayList;
import java.util.List;

public class SlideshowFragment extends Fragment {

    /**
     * Page i of the pager is entry i here and is titled by tabTitles entry i, so a page without a
     * title would make the lookup throw.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    private SessionPagerAdapter createAdapter() {
        return new SessionPagerAdapter(this, fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slideshow, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.pager);

        // Emptied first, as the view (and so this method) can be made again for the same instance.
        fragments.clear();
        tabTitles.clear();
        fragments.add(new ImageListFragment());
        fragments.add(new VideoFragment2());
        fragments.add(new SavedFragment());

        // Position 1 pairs VideoFragment2 with "VIDEO", and position 2 pairs SavedFragment with
        // "SAVED".
        tabTitles.add("IMAGE");
        tabTitles.add("VIDEO");
        tabTitles.add("SAVED");

        viewPager.setAdapter(createAdapter());

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    tab.setText(tabTitles.get(position));
                });

        // Must follow setAdapter, because the mediator reads the pager's adapter when attaching.
        mediator.attach();

        return view;
    }
}
