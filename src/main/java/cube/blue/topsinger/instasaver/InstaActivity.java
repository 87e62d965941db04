/*
 * Shows three fragments in a ViewPager2 with a TabLayout above it, labelling each tab from a
 * parallel list of titles by position.
 */
package cube.blue.topsinger.instasaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cube.blue.topsinger.R;
import cube.blue.topsinger.adapter.SessionPagerAdapter;
import cube.blue.topsinger.fragment.InstaDpFragment;
import cube.blue.topsinger.fragment.InstaPostFragment;
import cube.blue.topsinger.fragment.SavedMediaFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The Instagram saver as its own screen: the post, profile picture and saved tabs.
 */
public class InstaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_insta);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager = findViewById(R.id.pager);

        // fragments and tabTitles are matched by index, so both lists must keep the same length
        // and order.
        List<Fragment> fragments = Arrays.asList(new InstaPostFragment(), new InstaDpFragment(), new SavedMediaFragment());
        List<String> tabTitles = Arrays.asList("INSTA POST", "INSTA DP", "SAVED");
        viewPager.setAdapter(new SessionPagerAdapter(this, fragments));
        // attach must come after setAdapter, since TabLayoutMediator needs the pager's adapter to
        // build the tabs.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(tabTitles.get(position))).attach();
    }
}
