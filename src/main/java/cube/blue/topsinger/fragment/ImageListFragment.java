/*
 * Lists jpg files from a fixed folder under external storage, newest first, and lets the user view
 * them or save a copy. onCreate asks for write-storage permission through Dexter, and on a grant
 * loadStatusImages fills imageItems and the adapter is notified if the view already exists.
 * onCreateView binds the same list to a MediaGridAdapter. Item taps open SpacePhotoActivity, and
 * download taps store the path in selectedPath and call saveImage. saveImage re-encodes the file
 * into a Saver/Image folder, registers it with MediaStore and opens SuccessActivity.
 */
package cube.blue.topsinger.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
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
import cube.blue.topsinger.SpacePhotoActivity;
import cube.blue.topsinger.SuccessActivity;
import cube.blue.topsinger.adapter.MediaGridAdapter;
import cube.blue.topsinger.model.MenuItem2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageListFragment extends Fragment implements MediaGridAdapter.OnMediaActionListener {

    /**
     * Each entry keeps the file path in its title and the formatted modification date in its
     * imageUrl. loadStatusImages appends to this list without clearing it.
     */
    private ArrayList<MenuItem2> imageItems = new ArrayList<>();

    /**
     * Set by onDownloadClick just before saveImage reads it.
     */
    private String selectedPath = "";

    private void requestPermissions() {

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Images are loaded only when the permission is granted; a view made
                        // before the grant is told its list changed.
                        if (report.areAllPermissionsGranted()) {

                            loadStatusImages();
                            if (getView() != null)
                                ((RecyclerView) getView().findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();

                        }

                        // When the user has permanently denied access, a dialog points them to the
                        // app's settings page instead.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionRationale();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system prompt show without any custom
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(
                        error -> Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();

    }


    private void loadStatusImages(){

        String path = Environment.getExternalStorageDirectory().toString();
        String statusPath = path + "/Whatsapp/Media/.Statuses";

        File directory = new File(statusPath);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            // null when the folder cannot be read
            if (files == null) return;

            for (File file : files) {
                String filePath = file.getAbsolutePath();
                // Takes the text after the last dot; for "/x/a.JPG" this is "JPG", which is
                // lowercased to match "jpg". A name with no dot yields the whole path and is
                // skipped.
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1);

                if (extension.toLowerCase().equals("jpg")) {

                    // The date is kept only to the minute, in the pattern shared with the
                    // comparator below.
                    String modifiedDate = formatDate(file.lastModified());

                    MenuItem2 saverImage = new MenuItem2();
                    saverImage.setTitle(filePath);
                    saverImage.setImageUrl(modifiedDate);
                    imageItems.add(saverImage);
                }

            }


            // Newest first, by the formatted modification date
            Collections.sort(imageItems, new Comparator<MenuItem2>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh.mm aa");
                public int compare(MenuItem2 lhs, MenuItem2 rhs) {
                    try {
                        // Parses both dates back with the same pattern and compares right to left,
                        // which gives descending order. Files modified in the same minute compare
                        // equal and keep their listing order, since Collections.sort is stable.
                        return dateFormat.parse(rhs.getImageUrl()).compareTo(dateFormat.parse(lhs.getImageUrl()));
                    } catch (ParseException e2) {
                        throw new IllegalArgumentException(e2);
                    }
                }
            });
        }
    }


    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        // Opens this app's details page in system settings, with request code 101.
        startActivityForResult(intent, 101);
    }


    private void saveImage() {
        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The image is decoded and recompressed as JPEG at quality 100, so the saved file is a
            // re-encoding rather than a byte copy. A file that cannot be decoded gives a null
            // bitmap, the compress call then throws, and the outer catch shows the error toast.
            Bitmap bitmap = BitmapFactory.decodeFile(selectedPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            String path = Environment.getExternalStorageDirectory().toString();
            String savePath = path + "/Saver/Image";
            File saveDirectory = new File(savePath);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }
            FileOutputStream fo;
            try {


                String dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String filename = "Saver_" + dateStamp + "_";

                // createTempFile inserts a generated unique part between prefix and suffix, so two
                // saves in the same second still get distinct names.
                File imageFile = File.createTempFile(
                        filename,  /* prefix */
                        ".jpg",         /* suffix */
                        saveDirectory      /* directory */
                );
                fo = new FileOutputStream(imageFile);
                fo.write(byteArrayOutputStream.toByteArray());

                // Scans the new file with its MIME type so the media index picks it up.
                MediaScannerConnection.scanFile(getContext(),
                        new String[]{imageFile.getPath()},
                        new String[]{"image/jpeg"}, null);

                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // DATA holds the file's path so the MediaStore row points at the file just
                // written.
                values.put(MediaStore.MediaColumns.DATA, imageFile.getPath());

                values.put(MediaStore.Images.Media.TITLE, filename);
                values.put(MediaStore.Images.Media.DESCRIPTION, imageFile.getAbsolutePath());
                // .DATE_TAKEN in milliseconds:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                    // The bucket id is the hash of the lowercased folder path and the display name
                    // is the lowercased folder name, so saved images group under that folder.
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, saveDirectory.toString()
                            .toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, saveDirectory.getName()
                            .toLowerCase(Locale.US));
                }


                final ContentResolver resolver = requireContext().getContentResolver();
                final Uri contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The stream is closed only after the MediaStore insert has been made.
                fo.close();

                MediaScannerConnection.scanFile(getContext(),
                        new String[]{imageFile.getAbsolutePath()},
                        null,
                        (path1, uri1) -> {
                        });

            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only when the copy was written.
            openSuccessScreen();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
        }
    }


    private void showPermissionRationale() {
        // Offers two choices: go to app settings, or cancel and leave the permission denied.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
        alertDialog.setTitle("Need Permissions");
        alertDialog.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        alertDialog.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openAppSettings();
        });
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }



    private String formatDate(long time){
        // Uses the same pattern as the comparator in loadStatusImages; if the two differ, parsing
        // in the sort fails.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh.mm aa");
        return dateFormat.format(new Date(time));
    }


    public void openSuccessScreen(){

        Intent intent = new Intent(getContext(), SuccessActivity.class);
        startActivity(intent);

    }



    @Override
    public void onItemClick(int position) {

        Intent intent = new Intent(getContext(), SpacePhotoActivity.class);
        intent.putExtra("position", position);
        // The whole list goes as a Serializable extra along with the tapped position, so its
        // elements must be serializable to be delivered.
        intent.putExtra("urls", imageItems);
        intent.putExtra("saved", false);

        startActivity(intent);

    }

    @Override
    public void onDownloadClick(String item) {

        selectedPath = item;
        saveImage();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission is requested before the view exists, so loading may finish first; the adapter
        // then reads the already-filled list when onCreateView binds it.
        requestPermissions();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image, container, false);


        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given imageItems itself, the list that loadStatusImages fills and
        // onItemClick sends on.
        recyclerView.setAdapter(new MediaGridAdapter(getContext() , imageItems, this));


        return view;

    }



}
