/*
 * Opens a swipeable video pager. onCreate colours the status bar black on Lollipop and newer,
 * reads the video list, start position and saved flag from the launching intent, and passes them
 * to a VideoPagerAdapter inside a ViewPager2. Without a urls extra, no adapter is set.
 */
package cube.blue.topsinger;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cube.blue.topsinger.adapter.VideoPagerAdapter;
import cube.blue.topsinger.model.MenuItem2;

import java.util.ArrayList;

public class VideoActivity extends AppCompatActivity {

    ArrayList<MenuItem2> videos;
    int position;
    boolean saved;

    /**
     * Reads fields that onCreate sets, so it must only be called after they are assigned.
     */
    protected FragmentStateAdapter createAdapter() {
        return new VideoPagerAdapter(this, videos, saved);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Intent intent = getIntent();

        if (intent.hasExtra("urls")) {
            position = intent.getExtras().getInt("position");
            videos = (ArrayList<MenuItem2>) intent.getExtras().get("urls");
            // A urls extra must come with a saved extra, because casting a missing value to
            // boolean throws.
            saved = (boolean) intent.getExtras().get("saved");
            if (videos != null) {
                videos.get(position).getTitle();
            }

            ViewPager2 viewPager = findViewById(R.id.view_pager);
            viewPager.setAdapter(createAdapter());
            // Called after setAdapter so that the pager has pages to move to.
            viewPager.setCurrentItem(position);
        }
    }
}
