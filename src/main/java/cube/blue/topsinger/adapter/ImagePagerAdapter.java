/*
 * Builds zoomable image pages for a classic ViewPager from items whose title holds the image
 * location. Each page is inflated on demand, Glide loads the bitmap into a PhotoView, and when it
 * arrives a Palette pass colors the page background behind the image; a failed load leaves the
 * primary color instead. Destroyed pages are detached and no pager state is saved.
 */
package cube.blue.topsinger.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import cube.blue.topsinger.BitmapUtils;
import cube.blue.topsinger.R;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Holds the PhotoView of the page most recently instantiated, not one per page;
     * applyBackground reads it.
     */
    private PhotoView photoView;
    private ArrayList<MenuItem2> images;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<MenuItem2> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view1 = inflater.inflate(R.layout.imageslider, container, false);

        photoView = view1.findViewById(R.id.image);
        // Lets the user pinch-zoom up to six times the fitted size.
        photoView.setMaximumScale(6);
        String imageUrl = images.get(position).getTitle();

        RequestBuilder<Bitmap> request = Glide.with(context)
                .asBitmap();

        request.load(imageUrl);

        // Returning false from both callbacks lets Glide go on to put the bitmap or error into the
        // PhotoView; the listener only adds the background work.
        request.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {

                        // Palette works off the main thread and reports here; devices at or above
                        // API 16 get the blurred background, older ones a plain vibrant color.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            // Use a blurred, downscaled copy of the image as the page background
                            Bitmap b = Bitmap.createScaledBitmap(resource, 50, 50, true);
                            view1.setBackground(new BitmapDrawable(context.getResources(), BitmapUtils.blur(b)));

                        } else {

                            applyBackground(Palette.from(resource).generate());
                        }
                    }
                });

                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                view1.setBackgroundColor(view1.getResources().getColor(R.color.colorPrimary));
                return false;
            }

        });

        request.into(photoView);

        // Index 0 puts the page first among the container's children; the returned view is the key
        // the pager later hands to isViewFromObject and destroyItem.
        container.addView(view1, 0);

        return view1;
    }

    /**
     * Paints the view two levels above photoView with the palette's vibrant color, or gray when no
     * vibrant swatch was found; a null palette changes nothing.
     */
    private void applyBackground(Palette palette) {

        if (palette != null) {

            int defaultColor = Color.GRAY;

            ViewGroup pageLayout = ((ViewGroup) photoView.getParent().getParent());
            pageLayout.setBackgroundColor(palette.getVibrantColor(defaultColor));
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null means nothing is kept across recreation, so restoreState has nothing to
        // read.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
