package cube.blue.topsinger.instasaver;

import cube.blue.topsinger.SavedActivity;

/**
 * Every image saved from Instagram into InstaSaver, newest first.
 */
public class InstaSavedActivity extends SavedActivity {

    @Override
    protected String folder() {
        // Only the folder changes. Files are still jpg and open in the photo pager.
        return "/InstaSaver";
    }
}
