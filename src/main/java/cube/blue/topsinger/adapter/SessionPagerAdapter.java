package cube.blue.topsinger.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cube.blue.topsinger.instasaver.InstaActivity;
import cube.blue.topsinger.ui.home.HomeFragment;
import cube.blue.topsinger.ui.insta.InstaFragment;
import cube.blue.topsinger.ui.slideshow.SlideshowFragment;

import java.util.List;

/**
 * Pages are fragment instances made by the caller; each page is made anew from its instance's class.
 */
public class SessionPagerAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;

    public SessionPagerAdapter(InstaActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    /**
     * Under a fragment host the pages follow that fragment's lifecycle rather than the activity's.
     */
    public SessionPagerAdapter(HomeFragment homeFragment, List<Fragment> fragments) {
        super(homeFragment);
        this.fragments = fragments;
    }

    public SessionPagerAdapter(InstaFragment hostFragment, List<Fragment> fragments) {
        super(hostFragment);
        this.fragments = fragments;
    }

    public SessionPagerAdapter(SlideshowFragment hostFragment, List<Fragment> fragments) {
        super(hostFragment);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // A new instance of the page's class on each call, so a page rebuilt after being removed
        // never gets back an already used fragment.
        Fragment page = fragments.get(position);
        return new FragmentFactory().instantiate(page.getClass().getClassLoader(), page.getClass().getName());
    }
}
