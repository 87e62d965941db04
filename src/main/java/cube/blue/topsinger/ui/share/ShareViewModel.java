/*
 * Holds a message string in LiveData, set once when the model is built.
 */
package cube.blue.topsinger.ui.share;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class ShareViewModel extends ViewModel {

    private MutableLiveData<String> message;

    public ShareViewModel() {
        message = new MutableLiveData<>();
        // The value is set only once, when the model is first built by its provider.
        message.setValue("This is share fragment");
    }
}
