/*
 * Shows the newest saved photos and videos from the InstaSaver folder in two three-column grids
 * and opens a viewer for the one tapped. onCreate asks for storage write access through Dexter. On
 * a full grant, loadSavedMedia scans the folder, splits files by mp4 and jpg extension into
 * videoItems and photoItems, sorts both newest first and trims the photos to six. The two lists
 * are the same objects the adapters hold, and each tap passes its position plus the whole list to
 * VideoActivity or SpacePhotoActivity. A permanent denial leads to a dialog that opens the app's
 * settings page.
 */
package cube.blue.topsinger.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import cube.blue.topsinger.R;
import cube.blue.topsinger.SpacePhotoActivity;
import cube.blue.topsinger.VideoActivity;
import cube.blue.topsinger.instasaver.InstaSavedActivity;
import cube.blue.topsinger.instasaver.InstaSavedVideoActivity;
import cube.blue.topsinger.adapter.SavedImageAdapter;
import cube.blue.topsinger.adapter.SavedVideoAdapter;
import cube.blue.topsinger.model.MenuItem2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists fill once permission is granted and are handed directly to the adapters, so adapters
 * created in onCreateView show whatever loadSavedMedia has added by then.
 */
public class SavedMediaFragment extends Fragment implements SavedImageAdapter.OnSavedClickListener , SavedVideoAdapter.OnVideoClickListener {

    /**
     * Each item keeps the file's absolute path as its title and formatDate's modification time as
     * its imageUrl; the comparators in loadSavedMedia parse that string back.
     */
    private ArrayList<MenuItem2> videoItems = new ArrayList<>();
    private ArrayList<MenuItem2> photoItems = new ArrayList<>();

    /**
     * onSameThread makes Dexter call the listener on the thread that called check, here the main
     * thread from onCreate.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Runs only when every requested permission is granted; a denial
                            // leaves both lists empty. Grids built before a late grant are told
                            // their lists changed.
                            loadSavedMedia();
                            // getView is null until onCreateView has returned; the grids built
                            // after that read the already filled lists and need no notify.
                            View view = getView();
                            if (view != null) {
                                ((RecyclerView) view.findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
                                ((RecyclerView) view.findViewById(R.id.recyclerView1)).getAdapter().notifyDataSetChanged();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Continues straight to the system prompt without showing any rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(error -> Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();
    }


    private  void loadSavedMedia(){

        // Only this folder's direct entries are scanned; subfolders are not entered.
        String folderPath = Environment.getExternalStorageDirectory().toString()+ "/InstaSaver";
        File saveFolder = new File(folderPath);

        // listFiles returns null when the folder is missing or cannot be listed; both count as empty.
        File[] savedFiles = saveFolder.listFiles();
        if(savedFiles != null){

            for (File savedFile : savedFiles) {

                String filePath = savedFile.getAbsolutePath();
                // Takes the text after the last dot and lower-cases it, so a.MP4 counts as mp4. A
                // path with no dot yields the whole path, which matches neither branch.
                String fileExtension = filePath.substring(filePath.lastIndexOf(".") +1).toLowerCase();

                if(fileExtension.equals("mp4")){

                    String creationDate = formatDate(savedFile.lastModified());

                    MenuItem2 item = new MenuItem2();
                    item.setTitle(filePath);
                    item.setImageUrl(creationDate);
                    videoItems.add(item);

                } else if(fileExtension.equals("jpg")){

                    String creationDate = formatDate(savedFile.lastModified());
                    MenuItem2 item = new MenuItem2();
                    item.setTitle(filePath);
                    item.setImageUrl(creationDate);

                    photoItems.add(item);
                }
            }

            // newest first
            Collections.sort(videoItems, new Comparator<MenuItem2>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat f = new SimpleDateFormat("dd MMM yy hh.mm aa");
                @Override
                public int compare(MenuItem2 o1, MenuItem2 o2) {
                    try {
                        // Times compare at minute precision, so files from the same minute compare
                        // equal. Because Collections.sort is stable, those files keep the order
                        // listFiles gave them.
                        return f.parse(o2.getImageUrl()).compareTo(f.parse(o1.getImageUrl()));
                    } catch (ParseException e) {
                        // A stored date that doesn't match the pattern aborts the whole sort with
                        // this unchecked exception.
                        throw new IllegalArgumentException(e);
                    }
                }
            });

            // Same newest-first ordering as the videos; the preview grid then keeps the newest six.
            Collections.sort(photoItems, new Comparator<MenuItem2>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat f = new SimpleDateFormat("dd MMM yy hh.mm aa");
                @Override
                public int compare(MenuItem2 o1, MenuItem2 o2) {
                    try {
                        return f.parse(o2.getImageUrl()).compareTo(f.parse(o1.getImageUrl()));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
            // Ten photos give subList(6, 10), whose clear removes four; four photos give
            // subList(4, 4), and nothing is removed.
            photoItems.subList(Math.min(6, photoItems.size()), photoItems.size()).clear();

        }
    }
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's own details page.
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        // Launched for a result with request code 101.
        startActivityForResult(intent, 101);
    }

    private void showPermissionDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        // Closes the dialog before leaving for the settings page.
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openAppSettings();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }


    @Override
    public void onItemClick(int position) {
        // position indexes videoItems as sorted newest first; the whole list goes under urls, with
        // saved set to true.
        Intent intent = new Intent(getContext(), VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("urls", videoItems);
        intent.putExtra("saved", true);
        startActivity(intent);
    }

    @Override
    public void onImageClick(int position) {
        // position indexes the trimmed, newest-first photoItems, which holds at most six items.
        Intent intent = new Intent(getContext(), SpacePhotoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("urls", photoItems);
        intent.putExtra("saved", true);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan starts from creation, before onCreateView builds the grids.
        requestStoragePermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_insta_saved, container, false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        RecyclerView mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        SavedImageAdapter imageAdapter = new SavedImageAdapter(getContext(), photoItems, this, 6);
        mRecyclerView.setAdapter(imageAdapter);

        RecyclerView mRecyclerView1 = rootView.findViewById(R.id.recyclerView1);
        mRecyclerView1.setHasFixedSize(true);
        mRecyclerView1.setLayoutManager(new GridLayoutManager(getContext(), 3));
        SavedVideoAdapter adapter = new SavedVideoAdapter(getContext(), videoItems, this, 6);
        mRecyclerView1.setAdapter(adapter);

        TextView image = rootView.findViewById(R.id.image);
        // These labels open the full saved-photo and saved-video screens, beyond the grid
        // previews.
        image.setOnClickListener(v -> startActivity(new Intent(getContext(), InstaSavedActivity.class)));

        TextView video = rootView.findViewById(R.id.video);
        video.setOnClickListener(v -> startActivity(new Intent(getContext(), InstaSavedVideoActivity.class)));

        return rootView;
    }

    private String formatDate(long date){
        // Minute precision with a 12-hour clock and an AM/PM marker. The comparators in
        // loadSavedMedia parse with this same pattern, so the two must change together.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh.mm aa");
        return sdf.format(new Date(date));
    }
}
