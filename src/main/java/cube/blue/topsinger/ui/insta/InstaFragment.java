/*
 * Shows a three-page tabbed pager holding InstaPostFragment, InstaDpFragment and
 * SavedMediaFragment. onCreateView rebuilds two index-aligned lists, gives the page list to the
 * adapter, and attaches a mediator that names each tab from the title list by position.
 */
package cube.blue.topsinger.ui.insta;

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
import cube.blue.topsinger.fragment.InstaDpFragment;
import cube.blue.topsinger.fragment.InstaPostFragment;
import cube.blue.topsinger.fragment.SavedMediaFragment;

import java.util.ArrayList;
import java.util.List;

public class InstaFragment extends Fragment {

    /**
     * Index i here is page i of the pager; its title is tabTitles entry i, so both lists must grow
     * and shrink together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    /**
     * Only calls through to the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private SessionPagerAdapter createAdapter() {
        return new SessionPagerAdapter(this, fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insta, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.pager);

        // Emptied first, as the view (and so this method) can be made again for the same instance.
        fragments.clear();
        tabTitles.clear();
        fragments.add(new InstaPostFragment());
        fragments.add(new InstaDpFragment());
        fragments.add(new SavedMediaFragment());

        // Position 0 is InstaPostFragment as "INSTA POST", and position 2 is SavedMediaFragment as
        // "SAVED".
        tabTitles.add("INSTA POST");
        tabTitles.add("INSTA DP");
        tabTitles.add("SAVED");

        viewPager.setAdapter(createAdapter());

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    tab.setText(tabTitles.get(position));
                });

        // Runs only after setAdapter, since the mediator needs an adapter on the pager when it
        // attaches.
        mediator.attach();

        return view;
    }
}
