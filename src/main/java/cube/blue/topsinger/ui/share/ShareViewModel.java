package cube.blue.topsinger.ui.share;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t;

/**
 * Holds a message that is set once when the view model is built.
 */
public class ShareViewModel extends ViewModel {

    private t<String> message;

    public ShareViewModel() {
        message = new t<>();
        message.j("This is share fragment");
    }
}
