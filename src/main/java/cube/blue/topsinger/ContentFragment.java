/*
 * Displays the host activity's item list in a vertically scrolling RecyclerView through a
 * ContentAdapter.
 */
package cube.blue.topsinger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ContentFragment extends Fragment {

    private List<Object> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so onCreate does not run again and
        // items survives, while onCreateView builds a new list view and adapter.
        setRetainInstance(true);
        // The host must be a TestActivity; the list is shared with it, not copied.
        items = ((TestActivity) getActivity()).getItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        // Changes to the rows do not change the RecyclerView's size.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        ContentAdapter mAdapter = new ContentAdapter(getActivity(), items);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }
}
