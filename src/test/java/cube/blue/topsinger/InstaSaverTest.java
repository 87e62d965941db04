/*
 * Runs the Insta saver screens end to end under Robolectric, fetching posts and profile pictures
 * from StubServer and writing downloads into an InstaSaver folder on the shadow external storage.
 * Most tests open HomeActivity, pick the drawer's Insta item and turn the pager inside the nav
 * host to one of its three pages. Helpers then type into a page, wait for the picture and the
 * Download button, and check the file saved and the screen started. Saved-tab tests seed
 * InstaSaver with dated files first, then check the order, the grids and the pager intents they
 * start. The last two tests start InstaActivity and SuccessActivity directly.
 */
package cube.blue.topsinger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import cube.blue.topsinger.fragment.InstaPostFragment;
import cube.blue.topsinger.instasaver.InstaActivity;
import cube.blue.topsinger.instasaver.InstaSavedActivity;
import cube.blue.topsinger.instasaver.InstaSavedVideoActivity;
import cube.blue.topsinger.model.MenuItem2;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Instagram saver against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class InstaSaverTest {

    /**
     * Base address returned by StubServer.start; post links are built by appending a path to it,
     * such as p/IMGPOST01/.
     */
    private String server;
    /**
     * The folder downloads go into; profile pictures go one level deeper, into its Dp subfolder.
     */
    private File saver;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // Granted up front so downloads and the Saved tab can reach storage without a prompt; the
        // test about the system dialog denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saver = new File(Environment.getExternalStorageDirectory(), "InstaSaver");
    }

    /** HomeActivity, then the drawer's Insta item, as a user starts it. */
    private static HomeActivity openInsta() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_insta, 0);
        // Idling the main looper lets the navigation to the Insta page run before callers look up
        // its fragments.
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private static FragmentManager pages(HomeActivity home) {
        // The Insta pages live as child fragments of the nav host's current fragment, not in the
        // activity's own manager.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
    }

    /** Turns to tab i of the host's pager and returns that page's view. */
    private static View tab(FragmentActivity host, FragmentManager pages, int i) throws Exception {
        ((ViewPager2) host.findViewById(R.id.pager)).setCurrentItem(i, false);
        // ViewPager2's fragment adapter tags each page "f" plus its item id, which is the position
        // here; the fragment and its view are not there at once, hence the wait.
        StubServer.await(() -> pages.findFragmentByTag("f" + i) != null && pages.findFragmentByTag("f" + i).getView() != null);
        return pages.findFragmentByTag("f" + i).requireView();
    }

    private static void submit(View page, String text) {
        ((TextView) page.findViewById(R.id.username)).setText(text);
        // Typing alone does nothing; the submit click starts the lookup.
        page.findViewById(R.id.submit).performClick();
    }

    /** Clicks Download, waits for the screen it opens and returns the one file saved into folder. */
    private static File download(FragmentActivity host, View page, File folder) throws Exception {
        page.findViewById(R.id.download).performClick();
        // The download finishes later, so the test waits until some activity has been started
        // before checking that it is SuccessActivity.
        StubServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(SuccessActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Only plain files count, so the Dp subfolder inside InstaSaver is not taken for a
        // download; exactly one file must be there.
        File[] saved = folder.listFiles(File::isFile);
        assertEquals(1, saved.length);
        return saved[0];
    }

    private static byte[] media(String name) throws Exception {
        // Reads the same media files StubServer serves, so a download can be compared byte for
        // byte.
        return Files.readAllBytes(new File("stubs/server/media", name).toPath());
    }

    private static void awaitShown(View page) throws Exception {
        ImageView picture = page.findViewById(R.id.imageView);
        // Both must hold: the Download button is visible and the ImageView holds a drawable once
        // the post or profile has loaded.
        StubServer.await(() -> page.findViewById(R.id.download).getVisibility() == View.VISIBLE && picture.getDrawable() != null);
    }

    @Test
    public void imagePostShowsItsPictureAndDownloadSavesAJpgThenOpensSuccess() throws Exception {
        HomeActivity home = openInsta();
        View page = tab(home, pages(home), 0);
        submit(page, server + "p/IMGPOST01/");
        awaitShown(page);
        // An image post keeps the play button hidden; only the video test uses it.
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());

        File saved = download(home, page, saver);
        // Pattern INSTA, eight digits, underscore, six digits, then .jpg; the name is the
        // assertion message so a mismatch shows what was written.
        assertTrue(saved.getName(), saved.getName().matches("INSTA\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(media("imgpost01.jpg"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void videoPostAlsoShowsPlayWhichPlaysTheVideoAndDownloadSavesAnMp4() throws Exception {
        HomeActivity home = openInsta();
        View page = tab(home, pages(home), 0);
        submit(page, server + "p/VIDPOST01/");
        awaitShown(page);

        page.findViewById(R.id.play).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The play intent is fed to a real PlayerActivity, which must point its VideoView at the
        // server's media path and be playing right after setup.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(server + "media/vidpost01.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        File saved = download(home, page, saver);
        assertTrue(saved.getName(), saved.getName().matches("INSTA\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(media("vidpost01.mp4"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void usernameShowsTheProfilePictureAndDownloadSavesItIntoDp() throws Exception {
        HomeActivity home = openInsta();
        // Tab 1 is the profile page: it takes a bare username rather than a link.
        View page = tab(home, pages(home), 1);
        submit(page, "alice_photos");
        awaitShown(page);

        // Profile pictures go into InstaSaver/Dp under an INSTADP prefix.
        File saved = download(home, page, new File(saver, "Dp"));
        assertTrue(saved.getName(), saved.getName().matches("INSTADP\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(media("alice_photos.jpg"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void emptyFieldsDoNothingAndAnUnknownUserOrPostToasts() throws Exception {
        HomeActivity home = openInsta();
        View post = tab(home, pages(home), 0);
        View dp = tab(home, pages(home), 1);
        // Empty input is submitted on both pages; after idling, neither a dialog nor a toast may
        // have appeared.
        submit(post, "");
        submit(dp, "");
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        int toasts = 0;
        // Each case pairs a page with input the server does not know: a post path, then a
        // username.
        for (Object[] c : new Object[][] {{post, server + "p/NOPOST99/"}, {dp, "nobody_here"}}) {
            View page = (View) c[0];
            submit(page, (String) c[1]);
            // The dialog shown by this submit; it must be dismissed again once the failure toast
            // appears.
            Dialog sheet = ShadowDialog.getLatestDialog();
            // Copied into a local because the lambda can only capture effectively final values; it
            // is 1 for the post case and 2 for the username case.
            int expected = ++toasts;
            StubServer.await(() -> ShadowToast.shownToastCount() == expected);
            assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast().trim());
            assertFalse(sheet.isShowing());
            // A failed lookup leaves the Download button hidden.
            assertEquals(View.GONE, page.findViewById(R.id.download).getVisibility());
        }

        // This text lacks the server's base address and is checked with no wait, so its toast must
        // come during the click itself.
        submit(post, "www.instagram.com/p/IMGPOST01/");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void savedTabListsInstaSaverNewestFirstAndOpensThePagersAndFullLists() throws Exception {
        long now = System.currentTimeMillis();
        File[] files = {new File(saver, "old.jpg"), new File(saver, "new.jpg"), new File(saver, "old.mp4"), new File(saver, "new.mp4")};
        saver.mkdirs();
        for (int i = 0; i < files.length; i++) {
            // The first two files get image bytes and the last two video bytes, so each grid gets
            // one old and one new file.
            Files.write(files[i].toPath(), media(i < 2 ? "imgpost01.jpg" : "vidpost01.mp4"));
            // Even indices, old.jpg and old.mp4, are dated 7,200,000 ms, two hours, before now;
            // the odd ones, new.jpg and new.mp4, carry now.
            files[i].setLastModified(now - (i % 2 == 0 ? 7_200_000 : 0));
        }
        HomeActivity home = openInsta();
        View page = tab(home, pages(home), 2);
        RecyclerView photos = page.findViewById(R.id.recyclerView);
        RecyclerView videos = page.findViewById(R.id.recyclerView1);
        // Waiting for position 1 in both grids means both rows of two are bound.
        StubServer.await(() -> photos.findViewHolderForAdapterPosition(1) != null && videos.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals(2, videos.getAdapter().getItemCount());

        // Newest first: photos holds new.jpg at 0 and old.jpg at 1, so tapping 1 must open
        // SpacePhotoActivity at 1 over files[1], files[0]; the video grid is tapped at 0, which is
        // new.mp4.
        assertOpens(home, photos, 1, SpacePhotoActivity.class, files[1], files[0]);
        assertOpens(home, videos, 0, VideoActivity.class, files[3], files[2]);

        // The image header opens the full list; its intent is fed to a real InstaSavedActivity,
        // whose grid must keep the same newest-first order.
        page.findViewById(R.id.image).performClick();
        Intent images = shadowOf(home).getNextStartedActivity();
        assertEquals(InstaSavedActivity.class.getName(), images.getComponent().getClassName());
        InstaSavedActivity imageList = Robolectric.buildActivity(InstaSavedActivity.class, images).setup().get();
        assertOpens(imageList, imageList.findViewById(R.id.recyclerView), 0, SpacePhotoActivity.class, files[1], files[0]);

        page.findViewById(R.id.video).performClick();
        Intent clips = shadowOf(home).getNextStartedActivity();
        assertEquals(InstaSavedVideoActivity.class.getName(), clips.getComponent().getClassName());
        InstaSavedVideoActivity videoList = Robolectric.buildActivity(InstaSavedVideoActivity.class, clips).setup().get();
        assertOpens(videoList, videoList.findViewById(R.id.recyclerView), 1, VideoActivity.class, files[3], files[2]);
    }

    @Test
    public void savedTabFillsOncePermissionIsGrantedInTheSystemDialog() throws Exception {
        // Denied so that opening the Saved tab starts Dexter's own activity, whose intent is taken
        // from the application below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saver.mkdirs();
        Files.write(new File(saver, "a.jpg").toPath(), media("imgpost01.jpg"));
        Files.write(new File(saver, "a.mp4").toPath(), media("vidpost01.mp4"));
        HomeActivity home = openInsta();
        View page = tab(home, pages(home), 2);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Granted before DexterActivity is built, so the check it runs finds the permission
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, ask).setup();
        // Idling delivers the result to the Saved page, which then lists a.jpg and a.mp4, one in
        // each grid.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
        // The grids built before the grant are told, so they lay out the new rows.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView1)).getChildCount());
    }

    @Test
    public void savedTabShowsNothingWhenInstaSaverCannotBeListed() throws Exception {
        // An empty regular file takes the InstaSaver name, so the folder cannot be listed; the
        // grid must still get an adapter, with zero items.
        Files.write(saver.toPath(), new byte[0]);
        HomeActivity home = openInsta();
        View page = tab(home, pages(home), 2);
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** Taps item position of grid and checks the pager it opens: at that item, over files in order. */
    @SuppressWarnings("unchecked")
    private static void assertOpens(FragmentActivity host, RecyclerView grid, int position, Class<?> pager, File... files) throws Exception {
        // The grid may still be binding, so the holder at the tapped position is awaited first.
        StubServer.await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(pager.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing position extra fail rather than match.
        assertEquals(position, intent.getIntExtra("position", -1));
        assertTrue(intent.getBooleanExtra("saved", false));
        ArrayList<MenuItem2> items = (ArrayList<MenuItem2>) intent.getSerializableExtra("urls");
        assertEquals(files.length, items.size());
        for (int i = 0; i < files.length; i++) {
            // MenuItem2 titles carry absolute file paths, in the order the pager shows them.
            assertEquals(files[i].getAbsolutePath(), items.get(i).getTitle());
        }
    }

    @Test
    public void instaActivityShowsTheThreeTabs() throws Exception {
        InstaActivity insta = Robolectric.setupActivity(InstaActivity.class);
        TabLayout tabs = insta.findViewById(R.id.tab_layout);
        String[] titles = {"INSTA POST", "INSTA DP", "SAVED"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // InstaActivity hosts the pager itself, so its own fragment manager holds the page tagged
        // f0.
        tab(insta, insta.getSupportFragmentManager(), 0);
        assertTrue(insta.getSupportFragmentManager().findFragmentByTag("f0") instanceof InstaPostFragment);
    }

    @Test
    public void successScreenShowsSavedOnceAdsStartFillsItsAdAndCloses() {
        SuccessActivity success = Robolectric.setupActivity(SuccessActivity.class);
        TextView status = success.findViewById(R.id.textView);
        // Idling lets the status text change and the progress bar hide.
        shadowOf(getMainLooper()).idle();
        assertEquals("Succesfully Saved", status.getText().toString());
        assertEquals(View.GONE, ((ProgressBar) success.findViewById(R.id.progress)).getVisibility());

        UnifiedNativeAdView ad = success.findViewById(R.id.ad_view);
        assertNull(ad.getNativeAd());
        // The ad view stays empty until the main looper has run 500 ms further; then its headline
        // view shows the ad's headline.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(ad.getNativeAd());
        assertEquals(ad.getNativeAd().getHeadline(), ((TextView) ad.getHeadlineView()).getText().toString());

        // The close button finishes the success screen.
        success.findViewById(R.id.ad_close).performClick();
        assertTrue(success.isFinishing());
    }
}
