/*
 * Exercises the status saver under Robolectric. Files are written with set dates under the shadow
 * external storage, in Whatsapp/Media/.Statuses, Saver/Image and Saver/Video, and the tests read
 * back what the lists show and what the screens start. statusPage opens HomeActivity's drawer
 * item, tab switches the ViewPager2 inside it, list forces a layout so view holders exist, and
 * next pops started intents in order. Permission tests either grant up front or answer Dexter's
 * request through answer. Pager tests build SpacePhotoActivity or VideoActivity from an intent
 * shaped like a list tap's and keep the activity and its page in fields.
 */
package cube.blue.topsinger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.DexterActivity;

import cube.blue.topsinger.fragment.ImageListFragment;
import cube.blue.topsinger.model.MenuItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The status saver: the drawer's Status tabs, the saved lists and the pagers they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusSaverTest {

    /**
     * Taken once, so every date written by file counts from the same instant and file order never
     * depends on how long a test runs.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * Set by open and read by tests that need the activity or its shown page after the toolbar is
     * returned.
     */
    private VideoActivity pager;
    private Fragment page;

    /** Writes a real JPEG, or some bytes for other names, dated minutesAgo before NOW. */
    private static File file(String dir, String name, int minutesAgo) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG names get a real 8 by 8 encoded image so views and saves can decode them; any
            // other name just gets a few text bytes.
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(("video " + name).getBytes());
            }
        }
        // The L makes the product a long; 30 minutes ago gives NOW minus 1,800,000 ms.
        file.setLastModified(NOW - minutesAgo * 60_000L);
        return file;
    }

    private static File status(String name, int minutesAgo) throws Exception {
        return file("Whatsapp/Media/.Statuses", name, minutesAgo);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] saved(String folder) {
        // listFiles gives null when the folder does not exist or is not a directory.
        return new File(Environment.getExternalStorageDirectory(), folder).listFiles();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the drawer's Status page and returns its SlideshowFragment. */
    private static Fragment statusPage() throws Exception {
        StubServer.start();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        idle();
        // The nav host's current fragment is the Status page once the menu action has run and the
        // looper has idled.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Shows the given tab of the Status page and returns its fragment. */
    private static Fragment tab(Fragment statusPage, int index) {
        ((ViewPager2) statusPage.requireView().findViewById(R.id.pager)).setCurrentItem(index, false);
        // Idling creates the page's fragment, which ViewPager2 tags "f" plus its position.
        idle();
        return statusPage.getChildFragmentManager().findFragmentByTag("f" + index);
    }

    private static RecyclerView list(Fragment page, int id) {
        RecyclerView list = page.requireView().findViewById(id);
        // Measuring and laying out by hand makes the RecyclerView bind holders, so
        // findViewHolderForAdapterPosition can find them; 1000 by 4000 pixels gives the rows room.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static Intent next() {
        // Each call takes the next started intent off the application's queue, or null once none
        // is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static void assertPagerIntent(Intent intent, Class<?> pager, File file, boolean saved) {
        assertEquals(pager.getName(), intent.getComponent().getClassName());
        ArrayList<MenuItem2> urls = (ArrayList<MenuItem2>) intent.getSerializableExtra("urls");
        // The file at the intent's position in urls must be the given one, which checks order and
        // index together.
        assertEquals(file.getAbsolutePath(), urls.get(intent.getIntExtra("position", -1)).getTitle());
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(saved, intent.getBooleanExtra("saved", !saved));
    }

    @SuppressWarnings("unchecked")
    private static String names(RecyclerView list) {
        // Tapping the first item sends the list's whole order in urls; reading it back gives the
        // names as listed, joined by spaces.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StringBuilder names = new StringBuilder();
        for (MenuItem2 item : (ArrayList<MenuItem2>) next().getSerializableExtra("urls")) {
            names.append(new File(item.getTitle()).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void everyListSkipsOtherFilesAndPutsTheNewestFirst() throws Exception {
        grant();
        // Only .jpg and .mp4 are expected to show; x.png, y.txt and .nomedia check that others are
        // left out. The ages pair with the names: new 10, mid 20, old 30 minutes.
        String[] names = {"mid.jpg", "x.png", "new.mp4", ".nomedia", "old.jpg", "y.txt", "new.jpg", "old.mp4", "mid.mp4"};
        int[] minutesAgo = {20, 5, 10, 5, 30, 5, 10, 30, 20};
        // The same nine files go into each of the three folders, so every list sees the same mix.
        for (String dir : new String[]{"Whatsapp/Media/.Statuses", "Saver/Image", "Saver/Video"}) {
            for (int i = 0; i < names.length; i++) {
                file(dir, names[i], minutesAgo[i]);
            }
        }
        String images = "new.jpg mid.jpg old.jpg";
        String videos = "new.mp4 mid.mp4 old.mp4";
        Fragment statusPage = statusPage();
        // Tabs 0 and 1 list the statuses folder; tab 2 and the two full-list screens list
        // Saver/Image and Saver/Video.
        assertEquals(images, names(list(tab(statusPage, 0), R.id.recyclerView)));
        assertEquals(videos, names(list(tab(statusPage, 1), R.id.rv_videos)));
        Fragment saved = tab(statusPage, 2);
        assertEquals(images, names(list(saved, R.id.recyclerView)));
        assertEquals(videos, names(list(saved, R.id.recyclerView1)));
        assertEquals(images, names(Robolectric.setupActivity(SavedActivity.class).findViewById(R.id.recyclerView)));
        assertEquals(videos, names(Robolectric.setupActivity(SavedVideosActivity.class).findViewById(R.id.recyclerView)));
    }

    @Test
    public void imageTabListsStatusImagesNewestFirstOpensThePagerAndSaves() throws Exception {
        grant();
        File old = status("old.jpg", 30);
        File fresh = status("fresh.jpg", 10);
        RecyclerView list = list(tab(statusPage(), 0), R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // Position 1 is old.jpg, the older of the two, and saved is false for a status.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertPagerIntent(next(), SpacePhotoActivity.class, old, false);

        // Saving the newest status copies it into Saver/Image under a name of Saver_, eight
        // digits, six digits and any text before .jpg, then opens SuccessActivity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save1).performClick();
        File[] copies = saved("Saver/Image");
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().matches("Saver_\\d{8}_\\d{6}_.*\\.jpg"));
        assertEquals(SuccessActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void videoTabListsStatusVideosOpensThePagerAndCopies() throws Exception {
        grant();
        File old = status("old.mp4", 30);
        File fresh = status("fresh.mp4", 10);
        RecyclerView list = list(tab(statusPage(), 1), R.id.rv_videos);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertPagerIntent(next(), VideoActivity.class, old, false);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save1).performClick();
        File[] copies = saved("Saver/Video");
        assertEquals(1, copies.length);
        // The copy must hold the same bytes as fresh.mp4, the newest status.
        assertArrayEquals(Files.readAllBytes(fresh.toPath()), Files.readAllBytes(copies[0].toPath()));
        assertEquals(SuccessActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Eight saved images and videos a minute apart, the first the newest. */
    private static File[][] eightSaved() throws Exception {
        // Row 0 holds images and row 1 videos; file i is i minutes old, so index i is also its
        // position in a newest-first list.
        File[][] files = new File[2][8];
        for (int i = 0; i < 8; i++) {
            files[0][i] = file("Saver/Image", "i" + i + ".jpg", i);
            files[1][i] = file("Saver/Video", "v" + i + ".mp4", i);
        }
        return files;
    }

    @Test
    public void savedTabShowsSixOfEachAndItsHeadersOpenTheFullLists() throws Exception {
        grant();
        File[][] files = eightSaved();
        Fragment page = tab(statusPage(), 2);
        RecyclerView images = list(page, R.id.recyclerView);
        RecyclerView videos = list(page, R.id.recyclerView1);
        // The Saved tab stops at six of the eight files in each grid.
        assertEquals(6, images.getAdapter().getItemCount());
        assertEquals(6, videos.getAdapter().getItemCount());

        // Positions 2 and 5 map to the files of the same index, and saved is true for files from
        // the Saver folders.
        images.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertPagerIntent(next(), SpacePhotoActivity.class, files[0][2], true);
        videos.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertPagerIntent(next(), VideoActivity.class, files[1][5], true);

        page.requireView().findViewById(R.id.image).performClick();
        assertEquals(SavedActivity.class.getName(), next().getComponent().getClassName());
        page.requireView().findViewById(R.id.video).performClick();
        assertEquals(SavedVideosActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fullSavedListsShowEveryFileAndOpenThePagerAtTheTap() throws Exception {
        grant();
        File[][] files = eightSaved();
        // The array type requires SavedVideosActivity to be a SavedActivity, and both screens use
        // the same grid id.
        SavedActivity[] screens = {Robolectric.setupActivity(SavedActivity.class), Robolectric.setupActivity(SavedVideosActivity.class)};
        Class<?>[] pagers = {SpacePhotoActivity.class, VideoActivity.class};
        for (int kind = 0; kind < 2; kind++) {
            RecyclerView grid = screens[kind].findViewById(R.id.recyclerView);
            // The full lists show all eight, and position 7 is the oldest.
            assertEquals(8, grid.getAdapter().getItemCount());
            grid.findViewHolderForAdapterPosition(7).itemView.performClick();
            assertPagerIntent(next(), pagers[kind], files[kind][7], true);
        }
    }

    /** Answers the permission request that Dexter's own screen makes. */
    private static void answer(boolean askAgain, int result) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With a denial, a false rationale answer reads as the user having refused for good.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        // The pending intent must be Dexter's own activity, which is built here and handed the
        // result directly.
        Intent request = next();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, request).setup().get().onRequestPermissionsResult(
                42, new String[]{permission}, new int[]{result});
        next(); // the system's permission screen
        // Idling lets the result reach the page that asked.
        idle();
    }

    @Test
    public void deniedListsNothingAndDeniedForGoodOffersTheSettings() throws Exception {
        status("a.jpg", 1);
        status("a.mp4", 1);
        Fragment statusPage = statusPage();
        // A plain denial leaves the image list empty and shows no dialog.
        answer(true, PackageManager.PERMISSION_DENIED);
        assertEquals(0, list(tab(statusPage, 0), R.id.recyclerView).getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());

        Fragment videos = tab(statusPage, 1);
        // A denial for good also leaves the video list empty but shows a dialog whose positive
        // button opens this app's details in the system settings.
        answer(false, PackageManager.PERMISSION_DENIED);
        assertEquals(0, list(videos, R.id.rv_videos).getAdapter().getItemCount());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cube.blue.topsinger", settings.getDataString());
        // Nothing else is started after the settings screen.
        assertNull(next());
    }

    @Test
    public void grantingFromThePromptShowsEveryList() throws Exception {
        status("a.jpg", 1);
        status("a.mp4", 1);
        file("Saver/Image", "b.jpg", 1);
        file("Saver/Video", "b.mp4", 1);
        Fragment statusPage = statusPage();
        // The list ids per tab: one for each status tab, two for the Saved tab.
        int[][] lists = {{R.id.recyclerView}, {R.id.rv_videos}, {R.id.recyclerView, R.id.recyclerView1}};
        for (int i = 0; i < lists.length; i++) {
            Fragment tab = tab(statusPage, i);
            // Each tab asks once it is shown, and a granted answer must lay out one child in each
            // of its lists.
            answer(true, PackageManager.PERMISSION_GRANTED);
            for (int id : lists[i]) {
                assertEquals(1, ((RecyclerView) tab.requireView().findViewById(id)).getChildCount());
            }
        }
    }

    @Test
    public void unreadableFoldersListNothingAndFailedSavesSayNotSaved() throws Exception {
        grant();
        // Plain files take the names of the three folders, so none can be listed and each list is
        // empty.
        file("Whatsapp/Media", ".Statuses", 1);
        file("Saver", "Image", 1);
        file("Saver", "Video", 1);
        Fragment statusPage = statusPage();
        ImageListFragment images = (ImageListFragment) tab(statusPage, 0);
        assertEquals(0, list(images, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals(0, list(tab(statusPage, 1), R.id.rv_videos).getAdapter().getItemCount());
        assertEquals(0, list(tab(statusPage, 2), R.id.recyclerView).getAdapter().getItemCount());

        File image = file("Pictures", "a.jpg", 1);
        // With Saver/Image a file, saving fails and no SuccessActivity is started.
        images.onDownloadClick(image.getAbsolutePath());
        assertNull(next());
        // The pager's download fails the same way and toasts the error text.
        open(SpacePhotoActivity.class, false, image).getMenu().performIdentifierAction(R.id.action_download, 0);
        assertEquals("Error occurred! ", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the pager at the last of the files, as a list's tap does. */
    private Toolbar open(Class<? extends VideoActivity> type, boolean saved, File... files) {
        ArrayList<MenuItem2> urls = new ArrayList<>();
        for (File file : files) {
            MenuItem2 item = new MenuItem2();
            item.setTitle(file.getAbsolutePath());
            urls.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("position", files.length - 1).putExtra("urls", urls).putExtra("saved", saved);
        pager = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // The shown page is the fragment tagged f plus that position; its toolbar holds the menu
        // the tests drive.
        page = pager.getSupportFragmentManager().findFragmentByTag("f" + (files.length - 1));
        return page.requireView().findViewById(R.id.toolbar);
    }

    /** Saves a copy (a toast tells), then shares the file through a chooser as the given type. */
    private void assertSavesAndShares(Toolbar toolbar, File file, String folder, String type) throws Exception {
        // FileProvider keeps the roots of its first call, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection opens and clears it before the save and
        // share.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Download is visible only when saved is false; savedHidesSaveInBothPagers checks the
        // other case.
        assertTrue(toolbar.getMenu().findItem(R.id.action_download).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_download, 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Exactly one copy lands in the folder for this kind of file.
        assertEquals(1, saved(folder).length);
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the FileProvider URI for the shown file rather than its path, and
        // the read grant flag must be set so the receiving app can open it.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "cube.blue.topsinger.provider", file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(type, share.getType());
    }

    @Test
    public void photoPagerShowsTheNameSavesACopyAndShares() throws Exception {
        File shown = status("shown.jpg", 1);
        Toolbar toolbar = open(SpacePhotoActivity.class, false, status("first.jpg", 2), shown);
        // The toolbar title is the shown file's name, not its path.
        assertEquals("shown.jpg", toolbar.getTitle().toString());
        assertSavesAndShares(toolbar, shown, "Saver/Image", "image/*");
    }

    @Test
    public void videoPagerPlaysTheFileSavesACopyAndShares() throws Exception {
        File shown = status("shown.mp4", 1);
        Toolbar toolbar = open(VideoActivity.class, false, status("first.mp4", 2), shown);
        assertEquals("shown.mp4", toolbar.getTitle().toString());
        VideoView video = page.requireView().findViewById(R.id.video_view);
        // The VideoView is given the absolute path and left in the start state.
        assertEquals(shown.getAbsolutePath(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertSavesAndShares(toolbar, shown, "Saver/Video", "video/*");
        // The copy must match the shown video byte for byte.
        assertArrayEquals(Files.readAllBytes(shown.toPath()), Files.readAllBytes(saved("Saver/Video")[0].toPath()));
    }

    @Test
    public void savedHidesSaveInBothPagers() throws Exception {
        // With saved true, both pagers hide Download.
        assertFalse(open(SpacePhotoActivity.class, true, status("a.jpg", 1)).getMenu().findItem(R.id.action_download).isVisible());
        assertFalse(open(VideoActivity.class, true, status("a.mp4", 1)).getMenu().findItem(R.id.action_download).isVisible());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndCloses() throws Exception {
        for (File file : new File[]{status("a.jpg", 1), status("a.mp4", 1)}) {
            Toolbar toolbar = open(file.getName().endsWith(".jpg") ? SpacePhotoActivity.class : VideoActivity.class, true, file);
            toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The confirmation text, in the view with id image, names the full path; the file
            // stays until Delete is tapped.
            assertEquals("Delete " + file.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.image)).getText().toString());
            assertTrue(file.exists());
            dialog.findViewById(R.id.delete).performClick();
            assertFalse(file.exists());
            // After deleting, the pager finishes itself.
            assertTrue(pager.isFinishing());
        }
    }
}
