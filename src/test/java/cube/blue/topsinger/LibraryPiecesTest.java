/*
 * Checks two image pieces under Robolectric with native graphics, so bitmaps are really encoded,
 * decoded and read back. The first test writes two one-colour PNGs, passes their paths to
 * ImagePagerAdapter inside a ViewPager, and waits until each page has a zoomable picture and a
 * bitmap background. The other two feed crafted bitmaps to BitmapUtils.blur and read pixels from
 * the result. white builds the arrays used to paint the white halves.
 */
package cube.blue.topsinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import cube.blue.topsinger.adapter.ImagePagerAdapter;
import cube.blue.topsinger.model.MenuItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ImagePagerAdapter in a ViewPager, and BitmapUtils.blur. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {

    @Test
    public void pagerShowsEachImageZoomableOnItsBlurredCopy() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        int[] colours = {Color.RED, Color.BLUE};
        ArrayList<MenuItem2> images = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            File file = new File(activity.getFilesDir(), "image" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MenuItem2 item = new MenuItem2();
            // The adapter is handed file paths through MenuItem2 titles, not bitmaps.
            item.setTitle(file.getAbsolutePath());
            images.add(item);
        }
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new ImagePagerAdapter(activity, images));
        activity.setContentView(pager);

        // Pictures arrive after binding, so the wait holds until there are two pages and each has
        // a drawable and a BitmapDrawable background.
        StubServer.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (((PhotoView) page.findViewById(R.id.image)).getDrawable() == null
                        || !(page.getBackground() instanceof BitmapDrawable)) return false;
            }
            // Two pages fit inside ViewPager's default of one page kept on each side, so both stay
            // attached.
            return pager.getChildCount() == 2;
        });
        int seen = 0;
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            PhotoView photo = page.findViewById(R.id.image);
            assertEquals(6f, photo.getMaximumScale(), 0f);
            // Centre of the 60 by 40 image.
            int shown = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(30, 20);
            Bitmap background = ((BitmapDrawable) page.getBackground()).getBitmap();
            assertEquals(20, background.getWidth());
            // A one-colour image keeps its colour when blurred, so the background pixel must equal
            // the shown one.
            assertEquals(shown, background.getPixel(10, 10));
            // Bit 1 marks a red page and bit 2 a blue one; 3 at the end means each page shows a
            // different image.
            seen |= shown == Color.RED ? 1 : shown == Color.BLUE ? 2 : 0;
        }
        assertEquals(3, seen);
    }

    @Test
    public void blurMakesA40PercentCopyThatSmoothsASharpEdge() {
        Bitmap src = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        // With stride 50 and x 50, setPixels paints columns 50 to 99, the right half, white.
        src.setPixels(white(50 * 50), 0, 50, 50, 0, 50, 50);
        Bitmap blurred = BitmapUtils.blur(src);
        // 40% of 100 by 50 gives 40 by 20.
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        assertEquals(Color.BLACK, blurred.getPixel(0, 10));
        assertEquals(Color.WHITE, blurred.getPixel(39, 10));
        int previous = 0;
        // The edge lands near column 20 of the copy, 50 times 0.4; columns 12 to 27 must rise
        // strictly in grey and stay below full white, so the blur spreads the edge across them.
        for (int x = 12; x < 28; x++) {
            int grey = Color.red(blurred.getPixel(x, 10));
            assertTrue("column " + x, grey > previous && grey < 255);
            previous = grey;
        }
    }

    @Test
    public void blurKeepsAOneColourImageAndEachPixelsAlpha() {
        Bitmap plain = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A uniform colour must come back unchanged in every pixel of the 20 by 20 copy.
        plain.eraseColor(0xff336699);
        Bitmap blurred = BitmapUtils.blur(plain);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) assertEquals(0xff336699, blurred.getPixel(x, y));
        }
        Bitmap halves = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        // The left half is white at alpha 0x40 and the right half opaque white, so only alpha
        // differs.
        halves.eraseColor(0x40ffffff);
        halves.setPixels(white(50 * 10), 0, 50, 50, 0, 50, 10);
        blurred = BitmapUtils.blur(halves);
        // Columns 19 and 20 sit on either side of the edge after scaling, and each keeps its own
        // side's alpha.
        assertEquals(0x40, Color.alpha(blurred.getPixel(19, 2)));
        assertEquals(0xff, Color.alpha(blurred.getPixel(20, 2)));
    }

    private static int[] white(int n) {
        int[] pixels = new int[n];
        Arrays.fill(pixels, Color.WHITE);
        return pixels;
    }
}
