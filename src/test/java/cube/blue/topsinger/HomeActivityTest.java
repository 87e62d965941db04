/*
 * Drives HomeActivity under Robolectric at a fixed 360 by 640 dp xhdpi screen with native
 * graphics, so views render real pixels. Before every test StubServer is started and then a fully
 * resumed HomeActivity is created. One test checks the tab and drawer titles in order. The other
 * waits for the All tab's three rows to fill, captures the window, and checks the intents that a
 * header click and a row tap start.
 */
package cube.blue.topsinger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import cube.blue.topsinger.model.Episode;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher: its tabs and drawer, and the All tab's rows. Also the start command: it
 * writes a screenshot of the first screen to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    /**
     * Recreated before every test by start, so no test sees another test's clicks or started
     * intents.
     */
    private HomeActivity activity;

    @Before
    public void start() throws Exception {
        // The rows that the second test awaits are filled from the server, so it must be up before
        // the activity is created.
        StubServer.start();
        // setupActivity runs create, start and resume and makes the window visible, so views are
        // laid out when the tests look them up.
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void showsTheSixHomeTabsAndTheFourDrawerItems() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        String[] titles = {"All", "TV", "WEB SHOWS", "MOVIES", "MUSIC", "SPORTS"};
        // The count check catches extra tabs, and the loop matches each title to the tab at the
        // same index.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String[] items = {"Home", "Insta", "Status", "Share"};
        assertEquals(items.length, drawer.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], drawer.getItem(i).getTitle().toString());
        }
    }

    @Test
    public void allTabFillsItsRowsAndOpensTheListAndThePlayer() throws Exception {
        RecyclerView topsinger = activity.findViewById(R.id.recyclerView);
        RecyclerView uppum = activity.findViewById(R.id.recyclerView1);
        RecyclerView comedy = activity.findViewById(R.id.recyclerView2);
        // Ten items in each of the three rows, plus a bound first holder in the top row, mark the
        // point where the screen has content worth capturing and where position 1 can be tapped
        // below.
        StubServer.await(() -> topsinger.getAdapter().getItemCount() == 10
                && uppum.getAdapter().getItemCount() == 10 && comedy.getAdapter().getItemCount() == 10
                && topsinger.findViewHolderForAdapterPosition(0) != null);
        screenshot(activity.getWindow().getDecorView(), new File("target/screenshots/home.png"));

        // The uppum header, not a row item, starts ListActivity with the list's path as the url
        // extra.
        activity.findViewById(R.id.uppum).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("program/all/5d3bdb400c4fc91f472ebb71", list.getStringExtra("url"));

        // Position 1 is the second episode, hence episode number 2 below; the url extra must equal
        // the Episode's own url, and mainurl carries the topsinger row's path.
        topsinger.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        Episode episode = (Episode) player.getSerializableExtra("data");
        assertEquals("2", episode.getEpisodeNumber());
        assertEquals(episode.getUrl(), player.getStringExtra("url"));
        assertEquals("program/all/5d3bd33d96be21135df7e8ed/", player.getStringExtra("mainurl"));
    }

    /**
     * The view must already be laid out: a zero width or height makes Bitmap.createBitmap throw.
     */
    static void screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
