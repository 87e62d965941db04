/*
 * Plays one local video and offers delete, save and share actions from the toolbar menu.
 * newInstance packs the path and a hideDownload flag into the arguments, and onCreate reads them
 * back and turns the options menu on. onCreateOptionsMenu hides the download item when the flag is
 * set, and onCreateView titles the toolbar with the file name and starts playback. The delete
 * action confirms, removes the file and finishes the activity. Download copies the video to a
 * Saver/Video folder and registers it with MediaStore, while share sends the file through a
 * FileProvider URI.
 */
package cube.blue.topsinger.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import cube.blue.topsinger.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFragment extends Fragment {


    /**
     * Set only from the arguments in onCreate, and read by every menu action and by onCreateView.
     */
    private String videoPath;

    /**
     * When true, onCreateOptionsMenu hides the download item.
     */
    private boolean hideDownload;


    /**
     * Deletes the canonical file, which resolves links, and then the given path. If the file still
     * exists, it falls back to Context.deleteFile, which uses only the bare name and removes a
     * file of that name in the app's private files directory.
     */
    private void deleteVideo(String path) {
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

    @SuppressLint("SetTextI18n")
    private void showDeleteDialog() {
        // Uses a custom layout for the dialog, so its buttons are wired by hand below rather than
        // through the builder.
        AlertDialog mDialog = new AlertDialog.Builder(requireContext()).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_label_editor, null);
        mDialog.setView(dialogLayout);
        Button cancel = dialogLayout.findViewById(R.id.cancel);
        Button delete = dialogLayout.findViewById(R.id.delete);
        TextView image = dialogLayout.findViewById(R.id.image);
        ImageView imageView = dialogLayout.findViewById(R.id.imageView);

        Glide.with(requireContext())
                .load(R.drawable.garbage1)
                .into(imageView);

        // Shows the full path, not only the file name.
        image.setText("Delete " + videoPath);

        cancel.setOnClickListener(v -> mDialog.dismiss());

        delete.setOnClickListener(v -> {

            deleteVideo(videoPath);
            // The activity is closed after deleting, since the screen has nothing left to play.
            requireActivity().finish();

        });


        mDialog.show();
    }

    /**
     * hideDownload is stored under the key String.valueOf(false), which is the string "false". onCreate
     * must read it with the same key.
     */
    public static VideoFragment newInstance(String param1, boolean hideDownload) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        // ARG_PARAM1 is declared further down, which is fine for a static constant.
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(String.valueOf(false), hideDownload);
        fragment.setArguments(args);
        return fragment;
    }


    private void saveVideo() {
        try {

            String path = Environment.getExternalStorageDirectory().toString();
            String savePath = path + "/Saver/Video";
            File saveDirectory = new File(savePath);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }

            String dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename = "Saver_vid_" + dateStamp + "_";


            // The name has a fixed .mp4 suffix with no unique part, so two saves in the same
            // second use the same file name, and FileOutputStream overwrites the earlier copy.
            File output = new File(saveDirectory, filename + ".mp4");
            File sourceVideo = new File(videoPath);
            InputStream in = new FileInputStream(sourceVideo);
            OutputStream out = new FileOutputStream(output);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; each pass writes exactly the
            // bytes just read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();


            ContentValues content = new ContentValues();
            content.put(MediaStore.Video.Media.TITLE, filename);
            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // DATA points the new MediaStore row at the copied file.
            content.put(MediaStore.Video.Media.DATA, output.getAbsolutePath());
            ContentResolver resolver = requireContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    content);

            MediaScannerConnection.scanFile(getContext(),
                    new String[]{output.getAbsolutePath()},
                    null,
                    (path1, uri1) -> {
                    });

            // Unlike the image save, success is shown as a toast rather than a separate screen.
            Toast.makeText(getContext() , "Saved" , Toast.LENGTH_SHORT).show();


        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext() , "Error occurred! " , Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                break;
            case R.id.action_download:
                saveVideo();
                break;
            case R.id.action_share:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The authority has to match a FileProvider declared for this app, and the file
                // has to lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), "cube.blue.topsinger.provider", new File(videoPath)));
                // Lets the receiving app read the content URI without holding storage permission.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setType("video/*");
                startActivity(Intent.createChooser(i, "Share image via:"));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private static final String ARG_PARAM1 = "param1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, videoPath stays null and hideDownload stays false.
        if (getArguments() != null) {
            videoPath = getArguments().getString(ARG_PARAM1);
            hideDownload = getArguments().getBoolean(String.valueOf(false));
        }

        // Enables the options menu, so onCreateOptionsMenu runs.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_files, menu);

        // The item is hidden rather than removed, so it stays in the menu.
        if (hideDownload) {
            menu.findItem(R.id.action_download).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_card, container, false);



        Toolbar mActionBarToolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(mActionBarToolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            // Home-as-up is off, and the navigation icon set below finishes the activity instead.
            actionBar.setDisplayHomeAsUpEnabled(false);

            // For "/a/b/clip.mp4", pos is the index of the last slash and the title becomes
            // "clip.mp4". A path with no slash gives pos -1, so the title is the whole string.
            int pos = videoPath.lastIndexOf('/');
            String name = videoPath.substring(pos + 1);
            actionBar.setTitle(name);

            mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            mActionBarToolbar.setNavigationOnClickListener(v -> getActivity().finish());

        }

        VideoView videoView = view.findViewById(R.id.video_view);

        // The controller is anchored to the video view so its play, pause and seek bar appear over
        // it.
        MediaController mc = new MediaController(getContext());
        mc.setAnchorView(videoView);
        Uri uri = Uri.parse(videoPath);


        videoView.setMediaController(mc);
        videoView.setVideoURI(uri);
        // Playback starts as soon as the view is created.
        videoView.start();



        return view;
    }
}
