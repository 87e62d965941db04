/*
 * Holds a message string in LiveData, set once when the model is built.
 */
package cube.blue.topsinger.ui.send;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class SendViewModel extends ViewModel {

    private MutableLiveData<String> message;

    public SendViewModel () {
        message = new MutableLiveData<>();
        // The value is set only once, when the model is first built by its provider.
        message.setValue("This is send fragment");
    }
}
