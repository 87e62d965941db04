package cube.blue.topsinger;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import cube.blue.topsinger.adapter.ShowPagerAdapter;

/**
 * Pages through the photos passed in the intent, as VideoActivity does for videos.
 */
public class SpacePhotoActivity extends VideoActivity {

    /**
     * Only the pager adapter changes. The list and saved flag come from VideoActivity.
     */
    @Override
    protected FragmentStateAdapter createAdapter() {
        return new ShowPagerAdapter(this, videos, saved);
    }
}
