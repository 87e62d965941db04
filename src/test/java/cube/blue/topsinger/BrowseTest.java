/*
 * Drives the app's activities under Robolectric against a local stub API, started before each
 * test. The tests check that lists fill, that taps start the right activities with the right
 * extras, and that failures leave rows empty. Helpers jump the home pager to a tab and wait for
 * its page fragment, count a list's adapter items, and tap a list's first row to capture the
 * intent it starts. Tests that need a failing or slow API set the api.url system property. They
 * wait on conditions and background fetches through StubServer.
 */
package cube.blue.topsinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import cube.blue.topsinger.api.ApiClient;
import cube.blue.topsinger.model.Episode;
import cube.blue.topsinger.ui.home.HomeFragment;
import cube.blue.topsinger.ui.share.ShareFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Browsing and playing from the media API, and the rows' error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Ends with a slash, since paths are appended to it, e.g. server + "unknown/".
     */
    private String server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    /**
     * Jumps without smooth scrolling, then waits, because the page fragment and its view appear
     * only after layout. FragmentStateAdapter tags each page "f" plus its item id, which here is
     * the position.
     */
    private static View homeTab(HomeActivity home, int position) throws Exception {
        ((ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(position, false);
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        StubServer.await(() -> {
            Fragment page = homeFragment.getChildFragmentManager().findFragmentByTag("f" + position);
            return page != null && page.getView() != null;
        });
        return homeFragment.getChildFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static int count(View page, int id) {
        // Counts adapter items, not laid-out children, so it reflects loaded data even for rows
        // off screen.
        return ((RecyclerView) page.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Items can be counted before layout makes their views, so this waits for row 0's holder; the
     * intent is null if the click started nothing.
     */
    private static Intent clickFirst(HomeActivity home, View page, int id) throws Exception {
        RecyclerView list = page.findViewById(id);
        StubServer.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tvAndWebShowTabsFillTwoRowsAndOneAd() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        String[][] programs = {{"5d3bcb0c96be21135df7e8ea", "5dccf876681b8b7e5987f6ec"},
                {"5e3a576a364239190ca07f38", "5e3a5e3c364239190ca07f43"}};
        for (int tab = 1; tab <= 2; tab++) {
            View page = homeTab(home, tab);
            StubServer.await(() -> count(page, R.id.recyclerView1) == 10 && count(page, R.id.recyclerView2) == 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Ad 1", ((TextView) page.findViewById(R.id.ad_headline)).getText().toString());

            page.findViewById(R.id.comedy).performClick();
            Intent list = shadowOf(home).getNextStartedActivity();
            assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
            // The comedy path has no trailing slash, unlike the player's "mainurl", which is
            // rebuilt from the program id with one.
            assertEquals("program/all/" + programs[tab - 1][1], list.getStringExtra("url"));

            Intent player = clickFirst(home, page, R.id.recyclerView1);
            assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
            assertEquals("program/all/" + programs[tab - 1][0] + "/", player.getStringExtra("mainurl"));
        }
    }

    @Test
    public void moviesAndMusicTabsFillTheirGridsAndOpenThePlayer() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        String[] paths = {"movies/all/", "songs/all/"};
        // Tabs 3 and 4 are indexed into paths by tab - 3, e.g. tab 4 expects "songs/all/".
        for (int tab = 3; tab <= 4; tab++) {
            View page = homeTab(home, tab);
            StubServer.await(() -> count(page, R.id.recyclerView1) == 4);
            Intent player = clickFirst(home, page, R.id.recyclerView1);
            assertEquals(MoviePlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(paths[tab - 3], player.getStringExtra("mainurl"));
            // The "url" extra must equal the id inside "data", because MainActivity overwrites
            // data's url with it.
            assertEquals(((Episode) player.getSerializableExtra("data")).getUrl(), player.getStringExtra("url"));
        }
    }

    @Test
    public void sportsTabAndSharePageOpen() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertTrue(homeTab(home, 5).isShown());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Goes through the drawer's listener, and so through showPage; idling runs the committed
        // fragment transaction before the page is checked.
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(page instanceof ShareFragment);
        assertTrue(page.getView().isShown());
    }

    @Test
    public void listActivityListsTheWholeProgramAndOpensAnEpisode() throws Exception {
        // The stub serves 13 episodes for this program. Tapping the first opens MainActivity with
        // the same path, rebuilt from its program id, and episode number "1".
        ListActivity activity = Robolectric.buildActivity(ListActivity.class,
                new Intent().putExtra("url", "program/all/5d3bd33d96be21135df7e8ed/")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StubServer.await(() -> list.getAdapter().getItemCount() == 13 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("program/all/5d3bd33d96be21135df7e8ed/", player.getStringExtra("mainurl"));
        assertEquals("1", ((Episode) player.getSerializableExtra("data")).getEpisodeNumber());
    }

    /**
     * Checks that onCreate plays the given item's embed at once. It then waits for the list to
     * reach size, taps row 0 and checks that the WebView's last load became that row's embed.
     */
    private static void playsFromTheListBeside(Class<? extends MainActivity> type, Episode item, String mainUrl, int size)
            throws Exception {
        Intent intent = new Intent().putExtra("url", item.getUrl()).putExtra("data", item).putExtra("mainurl", mainUrl);
        MainActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        WebView player = activity.findViewById(R.id.web_view);
        assertEquals("https://www.youtube.com/embed/" + item.getUrl(), shadowOf(player).getLastLoadedUrl());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StubServer.await(() -> list.getAdapter().getItemCount() == size && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://www.youtube.com/embed/" + activity.items.get(0).getUrl(), shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void mainActivityPlaysTheEpisodeAndAnotherFromTheProgramList() throws Exception {
        Episode episode = new Episode();
        // A name is set, so the title takes the "Episode 3\nS1 E3" form.
        episode.setName("Episode 3");
        episode.setEpisodeNumber("3");
        episode.setUrl("DcFRl1SPnXN");
        episode.setProgramId("5d3bd33d96be21135df7e8ed");
        playsFromTheListBeside(MainActivity.class, episode, "program/all/5d3bd33d96be21135df7e8ed/", 13);
    }

    @Test
    public void moviePlayerPlaysTheMovieAndAnotherFromItsList() throws Exception {
        Episode movie = new Episode();
        // No name, so the title shows the program name alone; the movie list holds four items.
        movie.setEpisodeNumber("1");
        movie.setProgramName("Harbour Lights");
        movie.setUrl("fZmQF9oGxLU");
        playsFromTheListBeside(MoviePlayerActivity.class, movie, "movies/all/", 4);
    }

    private static void assertAdsSpreadThroughTheEpisodes(List<Object> items) {
        assertEquals(18, items.size());
        // 13 episodes and 5 ads: an ad every third row, from the first.
        for (int i = 0; i < items.size(); i++) {
            // Ads land at rows 0, 3, 6, 9 and 12; the i <= 12 bound makes rows 13 to 17 all
            // episodes, e.g. 15 is not an ad though 15 % 3 is 0.
            assertEquals("row " + i, i % 3 == 0 && i <= 12, items.get(i) instanceof UnifiedNativeAd);
        }
    }

    @Test
    public void testActivitySpreadsTheAdsThroughTheEpisodes() throws Exception {
        // The activity starts on LoadingFragment and has all 13 episodes once fetches drain, but
        // switches to ContentFragment only after the looper has run a second. Row 0 then shows the
        // first ad, and row 1 shows the first episode titled "Episode 1\nS1 E1".
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoadingFragment);
        StubServer.drainAsyncTasks();
        assertEquals(13, activity.getItems().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContentFragment);
        assertAdsSpreadThroughTheEpisodes(activity.getItems());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StubServer.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Ad 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Episode 1\nS1 E1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void rowsStayEmptyWhenTheApiAnswersFalseOrNobodyListens() throws Exception {
        // Binding port 0 and closing the socket yields a port on which nothing listens.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Each API, an unknown path on the stub and the closed port, gets a fresh HomeActivity;
        // all three row ids must end with no items.
        for (String api : new String[]{server + "unknown/", "http://127.0.0.1:" + closedPort + "/"}) {
            System.setProperty("api.url", api);
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            StubServer.drainAsyncTasks();
            assertEquals(0, count(home.getWindow().getDecorView(), R.id.recyclerView));
            assertEquals(0, count(home.getWindow().getDecorView(), R.id.recyclerView1));
            assertEquals(0, count(home.getWindow().getDecorView(), R.id.recyclerView2));
        }
    }

    @Test
    public void testActivityWaitsForEpisodesThatComeAfterTheAdsTime() throws Exception {
        // This socket accepts but answers only after the one-second ad time has passed, so the
        // episodes arrive late.
        try (ServerSocket slowApi = new ServerSocket(0)) {
            System.setProperty("api.url", "http://127.0.0.1:" + slowApi.getLocalPort() + "/");
            TestActivity activity = Robolectric.setupActivity(TestActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try (Socket call = slowApi.accept()) {
                // The request line's second token is the path, e.g. "GET /p/ HTTP/1.1" gives
                // "/p/". The leading slash is dropped because server already ends with one, and
                // the stub's body is relayed with its length.
                String path = new BufferedReader(new InputStreamReader(call.getInputStream())).readLine().split(" ")[1];
                byte[] body = ApiClient.fetchUrl(server + path.substring(1)).getBytes(StandardCharsets.UTF_8);
                call.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                call.getOutputStream().write(body);
            }
            StubServer.drainAsyncTasks();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertAdsSpreadThroughTheEpisodes(activity.getItems());
        }
    }

    @Test
    public void testActivityShowsItsListAfterBeingStoppedOrRecreated() throws Exception {
        // Pausing, saving state and stopping before the ad time must still end on ContentFragment.
        // A recreate then fetches again and must spread the ads the same way.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        StubServer.drainAsyncTasks();
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContentFragment);

        controller.recreate();
        StubServer.drainAsyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertAdsSpreadThroughTheEpisodes(controller.get().getItems());
    }

    /** Detaches and attaches the drawer's page, as when its view is made again; gives its tab count. */
    private static int remakePage(HomeActivity home) {
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        return ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount();
    }

    @Test
    public void tabbedPagesAreMadeAnewWhenPagedBackOrMadeAgain() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        RecyclerView firstRow = homeTab(home, 0).findViewById(R.id.recyclerView);
        StubServer.await(() -> firstRow.getChildCount() > 0);
        Fragment first = homeFragment.getChildFragmentManager().findFragmentByTag("f0");
        for (int tab : new int[]{1, 2, 3, 4, 5, 4, 3, 2, 1}) {
            homeTab(home, tab);
        }
        RecyclerView pagedBack = homeTab(home, 0).findViewById(R.id.recyclerView);
        assertNotSame(first, homeFragment.getChildFragmentManager().findFragmentByTag("f0"));
        StubServer.await(() -> pagedBack.getChildCount() > 0);

        // Made again while the API fails: six tabs still, and the row empties instead of keeping stale rows.
        System.setProperty("api.url", server + "unknown/");
        // Rebuilding the home page with a failing API must keep its six tabs and leave the rebuilt
        // first row with no children.
        assertEquals(6, remakePage(home));
        RecyclerView remade = homeFragment.getChildFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.recyclerView);
        StubServer.drainAsyncTasks();
        StubServer.await(() -> remade.isAttachedToWindow() && remade.getChildCount() == 0);

        // Granted, so that these pages leave no permission request open for later tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        for (int item : new int[]{R.id.nav_insta, R.id.nav_slideshow}) {
            drawer.getMenu().performIdentifierAction(item, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The pages chosen through the drawer each show three tabs after being rebuilt.
            assertEquals(3, remakePage(home));
        }
    }
}
