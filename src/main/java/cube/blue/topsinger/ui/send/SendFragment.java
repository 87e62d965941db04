/*
 * Inflates a plain layout and fetches a SendViewModel scoped to this fragment.
 */
package cube.blue.topsinger.ui.send;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cube.blue.topsinger.R;

public class SendFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Scoped to this fragment, so the same model instance comes back each time the view is
        // recreated while the fragment lives.
        SendViewModel sendViewModel = ViewModelProviders.of(this).get(SendViewModel.class);

        View root = inflater.inflate(R.layout.fragment_send, container, false);

        return root;
    }
}
