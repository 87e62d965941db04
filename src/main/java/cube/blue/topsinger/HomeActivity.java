/*
 * Hosts a navigation drawer that swaps one page fragment at a time into the nav_host_fragment
 * container, opening on HomeFragment on a fresh start. onCreate links the toolbar toggle to the
 * drawer and sends every menu selection through showPage. On a first launch, onCreate also calls
 * showPage directly for the home item. The shared drawer field lets showPage close the drawer
 * after each swap. After a restore the fragment manager brings back the previous page itself.
 */
package cube.blue.topsinger;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import cube.blue.topsinger.fragment.AllProgramsFragment;
import cube.blue.topsinger.fragment.MovieFragment;
import cube.blue.topsinger.fragment.SongsFragment;
import cube.blue.topsinger.ui.home.HomeFragment;
import cube.blue.topsinger.ui.insta.InstaFragment;
import cube.blue.topsinger.ui.share.ShareFragment;
import cube.blue.topsinger.ui.slideshow.SlideshowFragment;

/**
 * The launcher: a drawer that shows HomeFragment first and switches to the Insta, Status and Share
 * pages. It is the host the Home tabs' fragments require.
 */
public class HomeActivity extends AppCompatActivity implements AllProgramsFragment.FragmentListener,
        MovieFragment.MovieListener, SongsFragment.SongsListener {

    /**
     * Assigned in onCreate before the first showPage call, which closes it.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this::showPage);
        // Only on a first start; after recreation the restored fragment is already in the
        // container, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_home);
            showPage(navigationView.getMenu().findItem(R.id.nav_home));
        }
    }

    /**
     * Maps the menu id to a new fragment; any id not matched, nav_home included, falls back to
     * HomeFragment. Returning true makes the navigation view mark the item as selected.
     */
    private boolean showPage(MenuItem item) {
        int id = item.getItemId();
        Fragment page;
        if (id == R.id.nav_insta) {
            page = new InstaFragment();
        } else if (id == R.id.nav_slideshow) {
            page = new SlideshowFragment();
        } else if (id == R.id.nav_share) {
            page = new ShareFragment();
        } else {
            page = new HomeFragment();
        }
        // replace removes whatever page was shown, and a new instance is built every time, so
        // reselecting an item starts that page fresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, page).commit();
        setTitle(item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
