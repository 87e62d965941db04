/*
 * Shows the app's saved images and videos as two three-column grids, read from the Saver/Image and
 * Saver/Video folders on external storage. onCreate asks for the storage write permission. Once it
 * is granted, the load methods fill the two lists that onCreateView handed to the adapters, and
 * the grids are told to refresh. Each entry is a MenuItem2 whose title holds the absolute path and
 * whose imageUrl holds the formatted modification time; for images, its link also holds the size
 * text. Tapping an item opens a viewer with the whole list and the tapped position, and tapping a
 * heading opens a full-list activity.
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
import cube.blue.topsinger.SavedActivity;
import cube.blue.topsinger.SavedVideosActivity;
import cube.blue.topsinger.SpacePhotoActivity;
import cube.blue.topsinger.VideoActivity;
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

public class SavedFragment extends Fragment implements SavedImageAdapter.OnSavedClickListener, SavedVideoAdapter.OnVideoClickListener {

    /**
     * The adapters are built on these same list objects, so the load methods fill what the grids
     * show. Nothing in this class clears the lists; loading only appends to them.
     */
    private ArrayList<MenuItem2> savedVideos = new ArrayList<>();
    private ArrayList<MenuItem2> savedImages = new ArrayList<>();


    /**
     * Dexter asks for WRITE_EXTERNAL_STORAGE and reports back on the calling thread because of
     * onSameThread. A rationale request just continues the prompt, and a Dexter error only shows a
     * toast.
     */
    private void requestStoragePermission() {

        Dexter.withActivity(getActivity())

                .withPermissions(

                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Both lists load only when every requested permission is granted, and
                        // grids made before the grant are told their lists changed; a permanent
                        // denial instead offers to open app settings.
                        if (report.areAllPermissionsGranted()) {
                            loadSavedImages();
                            loadSavedVideos();
                            if (getView() != null) {
                                ((RecyclerView) getView().findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
                                ((RecyclerView) getView().findViewById(R.id.recyclerView1)).getAdapter().notifyDataSetChanged();
                            }
                        }

                        if (report.isAnyPermissionPermanentlyDenied())
                            showPermissionDialog();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {

                        token.continuePermissionRequest();

                    }

                }).withErrorListener(error -> Toast.makeText(getContext(),

                "Error occurred! ", Toast.LENGTH_SHORT).show())

                .onSameThread()

                .check();

    }

    /**
     * Keeps only names whose text after the last dot is jpg in any letter case. photo.JPG passes
     * and photo.jpeg does not. A name with no dot has lastIndexOf -1, so the whole lower-cased
     * path is compared and the file is skipped.
     */
    private void loadSavedImages() {

        String root = Environment.getExternalStorageDirectory().toString();
        String path = "/Saver/Image";
        File savedDir = new File(root + path);
        // null when the folder is missing or cannot be read
        File[] files = savedDir.listFiles();

        if (files != null) {
            for (File file : files) {
                String path1 = file.getAbsolutePath();
                String substring = path1.substring(path1.lastIndexOf(".") + 1);
                String type = substring.toLowerCase();
                if (type.equals("jpg")) {
                    long lastModified = file.lastModified();
                    long fileSize = file.length();
                    String time = formatDate(lastModified);
                    String sizeInKB = formatSize(fileSize);
                    MenuItem2 menuItem2 = new MenuItem2();
                    menuItem2.setTitle(path1);
                    menuItem2.setImageUrl(time);
                    menuItem2.setLink(sizeInKB);
                    savedImages.add(menuItem2);
                }
            }

            // newest first, by the formatted modification time
            Collections.sort(savedImages, new Comparator<MenuItem2>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh.mm aa");

                @Override
                public int compare(MenuItem2 lhs, MenuItem2 rhs) {
                    try {
                        // Parsing reverses formatDate's pattern, which stops at minutes. Files
                        // changed within the same minute therefore compare equal and keep their
                        // listing order, because Collections.sort is stable. A time that fails to
                        // parse aborts the sort with IllegalArgumentException.
                        return dateFormat.parse(rhs.getImageUrl()).compareTo(dateFormat.parse(lhs.getImageUrl()));
                    } catch (ParseException f) {
                        throw new IllegalArgumentException(f);
                    }
                }
            });

        }
    }

    /**
     * Same steps as loadSavedImages, but for .mp4 files in Saver/Video and without the size field.
     */
    private void loadSavedVideos() {

        String root = Environment.getExternalStorageDirectory().toString();
        String path = "/Saver/Video";
        File savedVid = new File(root + path);
        File[] files = savedVid.listFiles();
        if (files != null) {
            for (File file : files) {
                String path1 = file.getAbsolutePath();
                String substring = path1.substring(path1.lastIndexOf(".") + 1);
                String type = substring.toLowerCase();
                if (type.equals("mp4")) {
                    long lastModified = file.lastModified();
                    String time = formatDate(lastModified);
                    MenuItem2 menuItem2 = new MenuItem2();
                    menuItem2.setTitle(path1);
                    menuItem2.setImageUrl(time);
                    savedVideos.add(menuItem2);
                }
            }

            // newest first, by the formatted modification time
            Collections.sort(savedVideos, new Comparator<MenuItem2>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh.mm aa");

                @Override
                public int compare(MenuItem2 lhs, MenuItem2 rhs) {
                    try {
                        return dateFormat.parse(rhs.getImageUrl()).compareTo(dateFormat.parse(lhs.getImageUrl()));
                    } catch (ParseException f) {
                        throw new IllegalArgumentException(f);
                    }
                }
            });

        }

    }

    /**
     * Opens this app's details page in system settings, where a permanently denied permission can
     * still be granted.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * The positive button closes the dialog before leaving for settings; Cancel only closes it.
     */
    private void showPermissionDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());

        alertDialogBuilder.setTitle("Need Permissions");

        alertDialogBuilder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");

        alertDialogBuilder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {

            dialog.cancel();

            openAppSettings();

        });

        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        alertDialogBuilder.show();

    }

    /**
     * Sizes are in bytes with 1000 to a KB. 1500 gives 1.5KB and 1000 gives 1.0KB, while 999 gives
     * the bare number 999 with no unit. The decimal mark follows the default locale.
     */
    @SuppressLint("DefaultLocale")
    private String formatSize(long size) {
        if (size >= 1000) {
            return String.format("%.1f", (float) size / 1000) + "KB";
        }
        return String.format("%d", (int) size);
    }

    /**
     * The pattern is day, short month name, two-digit year, then 12-hour hour and minutes joined
     * by a dot and the AM/PM marker, in the default locale. The sort comparators parse this text
     * back with the same pattern, so the patterns must stay identical.
     */
    private String formatDate(long timestamp) {
        return new SimpleDateFormat("dd MMM yy hh.mm aa").format(new Date(timestamp));
    }

    /**
     * Sends the whole sorted video list with the tapped index and saved set to true; the index
     * only matches the list in its current order.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("urls", savedVideos);
        intent.putExtra("saved", true);
        startActivity(intent);
    }

    /**
     * Same as onItemClick, but for the image list, opening SpacePhotoActivity.
     */
    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(getContext(), SpacePhotoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("urls", savedImages);
        intent.putExtra("saved", true);
        startActivity(intent);
    }

    /**
     * The permission request starts before the view exists, so the lists may fill before or after
     * onCreateView builds the grids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestStoragePermission();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved, container, false);

        RecyclerView gridRecyclerView;
        gridRecyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapters wrap savedImages and savedVideos themselves, which may still be empty here.
        SavedImageAdapter imageAdapter = new SavedImageAdapter(getActivity(), savedImages, this, 6);
        gridRecyclerView.setAdapter(imageAdapter);

        RecyclerView videoGrid;
        videoGrid = view.findViewById(R.id.recyclerView1);
        RecyclerView.LayoutManager videoLayoutManager = new GridLayoutManager(getContext(), 3);
        videoGrid.setHasFixedSize(true);
        videoGrid.setLayoutManager(videoLayoutManager);
        SavedVideoAdapter videoAdapter = new SavedVideoAdapter(getContext(), savedVideos, this, 6);
        videoGrid.setAdapter(videoAdapter);

        TextView image = view.findViewById(R.id.image);
        TextView video = view.findViewById(R.id.video);

        // The two headings open separate activities for the complete image and video lists.
        image.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SavedActivity.class);
            startActivity(intent);
        });

        video.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SavedVideosActivity.class);
            startActivity(intent);
        });

        return view;
    }
}
