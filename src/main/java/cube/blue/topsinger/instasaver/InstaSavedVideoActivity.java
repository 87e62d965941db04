package cube.blue.topsinger.instasaver;

import cube.blue.topsinger.SavedVideosActivity;

/**
 * Every video saved from Instagram into InstaSaver, newest first.
 */
public class InstaSavedVideoActivity extends SavedVideosActivity {

    @Override
    protected String folder() {
        // Only the folder changes. Files are still mp4 and open in the video pager.
        return "/InstaSaver";
    }
}
