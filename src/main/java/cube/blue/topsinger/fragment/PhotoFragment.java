/*
 * Shows one image file full screen in a zoomable view. Its toolbar menu deletes the file, saves a
 * JPEG copy into the Saver/Image folder on external storage, or shares it through a chooser.
 * newInstance packs the path and the saved flag into the arguments, and onCreate unpacks them into
 * imagePath and fromSaved. onCreateView and onCreateOptionsMenu then read those fields, so the
 * fragment has to be built through newInstance before it is shown. Deleting, or pressing the
 * toolbar's back arrow, finishes the hosting activity.
 */
package cube.blue.topsinger.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import cube.blue.topsinger.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PhotoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    /**
     * Absolute path of the shown file, read from ARG_PARAM1. The title, the viewer and every menu
     * action work from it, and it stays null when the fragment has no arguments.
     */
    private String imagePath;
    /**
     * True when the image was opened from the app's own saved folder; onCreateOptionsMenu then
     * hides the download item.
     */
    private boolean fromSaved;

    /**
     * Builds a custom confirmation dialog from alert_label_editor, with a garbage image loaded by
     * Glide and the full path in its text. Cancel only dismisses it. Delete removes the file
     * through deleteImage and then finishes the whole hosting activity, so the viewer closes along
     * with the dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showDeleteDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(requireContext()).create();
        View view = getLayoutInflater().inflate(R.layout.alert_label_editor, null);

        alertDialog.setView(view);
        Button cancel = view.findViewById(R.id.cancel);
        Button delete = view.findViewById(R.id.delete);
        TextView image = view.findViewById(R.id.image);
        ImageView imageView = view.findViewById(R.id.imageView);

        Glide.with(requireContext()).load(R.drawable.garbage1).into(imageView);

        image.setText("Delete " + imagePath);

        cancel.setOnClickListener(v -> alertDialog.dismiss());

        delete.setOnClickListener(v -> {
            deleteImage(imagePath);
            requireActivity().finish();
        });

        alertDialog.show();

    }

    /**
     * onCreate reads both values back from this arguments Bundle, which the framework keeps when
     * it recreates the fragment.
     */
    public static PhotoFragment newInstance(String path, boolean saved) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, path);
        // The saved flag is stored under the key String.valueOf(false), the text "false"; onCreate reads
        // it back with the same expression, so both sides must change together.
        args.putBoolean(String.valueOf(false), saved);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Decodes the file into a Bitmap and re-encodes it as JPEG at quality 100 in memory, so the
     * copy is JPEG whatever the source format. If the file cannot be decoded, decodeFile returns
     * null and the compress call throws; the outer catch only logs this, with no toast.
     */
    private void saveImage() {

        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // Same folder that SavedFragment lists; mkdirs also creates any missing parent
            // folders.
            String root = Environment.getExternalStorageDirectory().toString();
            String path = "/Saver/Image";
            File savedDir = new File(root + path);
            if (!savedDir.exists()) {
                savedDir.mkdirs();
            }

            try {

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String namePrefix = "Saver_" + timeStamp + "_";
                // createTempFile puts generated characters between the prefix and the .jpg suffix,
                // so two saves within the same second still get distinct names.
                File file = File.createTempFile(namePrefix, ".jpg", savedDir);

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes.toByteArray());

                MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()},
                        new String[]{"image/jpeg"}, null);

                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                values.put(MediaStore.Images.Media.DATA, file.getPath());

                values.put(MediaStore.Images.Media.TITLE, namePrefix);

                values.put(MediaStore.Images.Media.DESCRIPTION, file.getAbsolutePath());

                // From Android 10 the row also gets a capture time and a bucket. The bucket id is
                // the hashCode of the lower-cased folder path, and the display name is the
                // lower-cased folder name, so Image becomes image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.BUCKET_ID, savedDir.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, savedDir.getName().toLowerCase(Locale.US));
                }


                requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                fos.close();

                MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()},
                        null, (path1, uri) -> {
                        });

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shown only when the copy was written.
            Toast.makeText(getContext(), "Saved", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each action is tested independently against the item id, and the method always returns
     * whatever the superclass returns.
     */
    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_delete) {

            showDeleteDialog();

        }

        if (id == R.id.action_download) {

            saveImage();

        }

        if (id == R.id.action_share) {

            // The authority passed to FileProvider must match a provider declared for the app, or
            // getUriForFile throws.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Shares a content Uri of the file, with a grant so that the receiving app can read it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), "cube.blue.topsinger.provider", new File(imagePath)));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share image via:"));

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes through the canonical path first and then through the path as given; the two differ
     * for relative paths or symbolic links. If the file still exists afterwards,
     * Context.deleteFile is tried with just its name, which only reaches a file of that name in
     * the app's private files folder. A missing file is left alone, and an IOException from
     * canonicalising skips both direct deletes.
     */
    public void deleteImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                File canonicalFile = file.getCanonicalFile();
                canonicalFile.delete();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                getActivity().deleteFile(file.getName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePath = getArguments().getString(ARG_PARAM1);
            fromSaved = getArguments().getBoolean(String.valueOf(false));
        }
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_files, menu);
        if (fromSaved) {
            MenuItem item = menu.findItem(R.id.action_download);
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The cast requires the host to be an AppCompatActivity. requireNonNull holds because
        // setSupportActionBar has just installed the toolbar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {

            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = Objects.requireNonNull(activity.getSupportActionBar());

            actionBar.setDisplayHomeAsUpEnabled(false);

            // The title is the text after the last slash, so /a/b/pic.jpg shows pic.jpg. A path
            // with no slash gives -1 + 1 = 0, and the whole path becomes the title.
            int start = imagePath.lastIndexOf('/');
            String substring = imagePath.substring(start + 1);
            actionBar.setTitle(substring);

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

            toolbar.setNavigationOnClickListener(v -> {
                getActivity().finish();
            });

        }

        PhotoView imageView = view.findViewById(R.id.imageView);
        Glide.with(requireContext()).load(imagePath).into(imageView);
        return view;
    }
}
