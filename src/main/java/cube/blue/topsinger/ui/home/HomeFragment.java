/*
 * Builds a screen with a tab strip over a swiping pager of six pages, each a new fragment made on
 * every view creation. onCreateView fills two parallel lists, hands the page list to the adapter,
 * then links tabs and pages through a mediator that labels each tab by looking up its position in
 * the title list.
 */
package cube.blue.topsinger.ui.home;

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
import cube.blue.topsinger.fragment.AllProgramsFragment;
import cube.blue.topsinger.fragment.MovieFragment;
import cube.blue.topsinger.fragment.SongsFragment;
import cube.blue.topsinger.gallery.GalleryFragment;
import cube.blue.topsinger.tools.ToolsFragment;
import cube.blue.topsinger.ui.send.SendFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Page order in the pager follows this list's index order; it must stay the same length as
     * tabTitles, or tabTitles.get would throw for a page with no title.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    private SessionPagerAdapter createAdapter() {
        return new SessionPagerAdapter(this, fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.pager);

        // Emptied first, as the view (and so this method) can be made again for the same instance.
        fragments.clear();
        tabTitles.clear();
        fragments.add(new AllProgramsFragment());
        fragments.add(new GalleryFragment());
        fragments.add(new ToolsFragment());
        fragments.add(new MovieFragment());
        fragments.add(new SongsFragment());
        fragments.add(new SendFragment());

        // Titles pair with the pages above by index: position 1 shows GalleryFragment under "TV",
        // and position 5 shows SendFragment under "SPORTS".
        tabTitles.add("All");
        tabTitles.add("TV");
        tabTitles.add("WEB SHOWS");
        tabTitles.add("MOVIES");
        tabTitles.add("MUSIC");
        tabTitles.add("SPORTS");

        // The adapter must be set before attach, because the mediator reads the pager's adapter
        // and page count when it attaches.
        viewPager.setAdapter(createAdapter());

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    tab.setText(tabTitles.get(position));
                });

        mediator.attach();

        return view;
    }
}
