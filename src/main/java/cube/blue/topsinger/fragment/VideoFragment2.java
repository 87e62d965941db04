/*
 * Lists .mp4 files from the Whatsapp/Media/.Statuses folder on external storage and lets the user
 * play one or copy it into Saver/Video. onCreate asks for the storage write permission. After the
 * grant, loadStatusVideos fills statusVideos, the same list the VideoListAdapter shows. A download
 * tap stores the path in selectedPath and runs copyVideo. copyVideo copies the file, registers it
 * with MediaStore and the media scanner, and opens SuccessActivity.
 */
package cube.blue.topsinger.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import cube.blue.topsinger.R;
import cube.blue.topsinger.SuccessActivity;
import cube.blue.topsinger.VideoActivity;
import cube.blue.topsinger.adapter.VideoListAdapter;
import cube.blue.topsinger.model.MenuItem2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoFragment2 extends Fragment implements VideoListAdapter.OnVideoActionListener {

    /**
     * Each entry's title is the absolute file path and its imageUrl the formatted modification
     * time. Loading only appends to this list.
     */
    private ArrayList<MenuItem2> statusVideos = new ArrayList<>();

    /**
     * Source path for copyVideo, set by onDownloadClick right before each copy.
     */
    private String selectedPath = "";

    private void openSuccess() {
        Intent intent = new Intent(getContext(), SuccessActivity.class);
        startActivity(intent);
    }

    /**
     * On a grant the list loads, and the adapter is notified if the view already exists. A
     * permanent denial offers the settings dialog, and rationale requests just continue the
     * prompt.
     */
    private void requestStoragePermission() {

        Dexter.withActivity(getActivity())

                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            loadStatusVideos();
                            // a list made before the grant is told it changed
                            if (getView() != null)
                                ((RecyclerView) getView().findViewById(R.id.rv_videos)).getAdapter().notifyDataSetChanged();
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
     * Keeps names whose text after the last dot is mp4 in any letter case. A name without a dot is
     * compared as the whole lower-cased path and skipped.
     */
    private void loadStatusVideos() {

        String root = Environment.getExternalStorageDirectory().toString();
        String path = "/Whatsapp/Media/.Statuses";
        File savedDir = new File(root + path);
        // null when the folder is missing or cannot be read
        File[] files = savedDir.listFiles();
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
                    statusVideos.add(menuItem2);
                }
            }

            // newest first, by the formatted modification time
            Collections.sort(statusVideos, new Comparator<MenuItem2>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh.mm aa");

                @Override
                public int compare(MenuItem2 lhs, MenuItem2 rhs) {
                    try {
                        // The time is parsed back only to the minute, so videos from the same
                        // minute compare equal and keep their listing order. An unparsable time
                        // aborts the sort with IllegalArgumentException.
                        return dateFormat.parse(rhs.getImageUrl()).compareTo(dateFormat.parse(lhs.getImageUrl()));
                    } catch (ParseException f) {
                        throw new IllegalArgumentException(f);
                    }
                }
            });

        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    private void copyVideo() {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            String path = "/Saver/Video";
            File savedDir = new File(root + path);
            if (!savedDir.exists()) {
                savedDir.mkdirs();
            }

            //Get Destination File
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name is Saver_vid_ plus a timestamp to the second plus an underscore. A second
            // copy made within the same second reuses the name, and FileOutputStream overwrites
            // the first copy.
            String namePrefix = "Saver_vid_" + timeStamp + "_";
            File to = new File(savedDir, namePrefix + ".mp4");

            //Get Source File
            File from = new File(selectedPath);

            // An IOException at any step skips the rest, including the MediaStore row and
            // SuccessActivity, and shows a toast instead.
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the file, and each pass writes only the bytes read, so
            // a 2500-byte file goes out as 1024, 1024 and 452.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            // The copy is registered in MediaStore with its absolute path as DATA and the prefix
            // as TITLE, then handed to the media scanner.
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, namePrefix);

            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

            values.put(MediaStore.Video.Media.DATA, to.getAbsolutePath());

            requireContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            MediaScannerConnection.scanFile(getContext(),

                    new String[]{to.getAbsolutePath()}, null,

                    (path1, uri) -> {

                    });

            openSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers to open app settings after a permanent denial; Cancel only closes the dialog.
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
     * Must match the comparator's pattern in loadStatusVideos, which parses this text back.
     */
    private String formatDate(long timestamp) {
        return new SimpleDateFormat("dd MMM yy hh.mm aa").format(new Date(timestamp));
    }

    /**
     * Opens the player with the whole list and the tapped index, with the saved extra set to
     * false.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("urls", statusVideos);
        intent.putExtra("saved", false);
        startActivity(intent);
    }

    @Override
    public void onDownloadClick(String path) {

        selectedPath = path;
        copyVideo();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestStoragePermission();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        RecyclerView recyclerView;
        recyclerView = view.findViewById(R.id.rv_videos);
        recyclerView.setHasFixedSize(true);
        // A single-column vertical list backed directly by statusVideos.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        VideoListAdapter videoListAdapter = new VideoListAdapter(getContext(), statusVideos, this);
        recyclerView.setAdapter(videoListAdapter);

        return view;
    }
}
