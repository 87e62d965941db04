package cube.blue.topsinger.ui.send;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t;

/**
 * Holds a message that is set once when the view model is built.
 */
public class SendViewModel extends ViewModel {

    private t<String> message;

    public SendViewModel () {
        message = new t<>();
        message.j("This is send fragment");
    }
}
