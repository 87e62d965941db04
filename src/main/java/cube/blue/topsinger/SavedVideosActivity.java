package cube.blue.topsinger;

import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.adapter.SavedVideoAdapter;

/**
 * Every saved video of Saver/Video, newest first; a tap opens the video pager at that video.
 */
public class SavedVideosActivity extends SavedActivity implements SavedVideoAdapter.OnVideoClickListener {

    @Override
    protected String folder() {
        return "/Saver/Video";
    }

    @Override
    protected String extension() {
        return "mp4";
    }

    @Override
    protected Class<?> pager() {
        return VideoActivity.class;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new SavedVideoAdapter(this, files, this);
    }

    /**
     * A video tap takes the image path, so pager() opens VideoActivity with the same extras.
     */
    @Override
    public void onItemClick(int position) {
        onImageClick(position);
    }
}
