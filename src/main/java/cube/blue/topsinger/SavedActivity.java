/*
 * Scans one external-storage folder for files with one extension, sorts them newest first and
 * shows their absolute paths in a three-column grid. folder, extension, pager and createAdapter
 * are hooks that subclasses override to point the same scan at other folders, file types and
 * viewers. A tap hands the whole list and the tapped position to the pager activity with a saved
 * flag.
 */
package cube.blue.topsinger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cube.blue.topsinger.adapter.SavedImageAdapter;
import cube.blue.topsinger.model.MenuItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Every saved image of Saver/Image, newest first; a tap opens the pager at that image.
 */
public class SavedActivity extends AppCompatActivity implements SavedImageAdapter.OnSavedClickListener {

    /**
     * Filled once in onCreate before the adapter is made; each item's title holds a file's
     * absolute path.
     */
    protected final ArrayList<MenuItem2> files = new ArrayList<>();

    /**
     * Appended straight to the storage root, so it needs its leading slash.
     */
    protected String folder() {
        return "/Saver/Image";
    }

    protected String extension() {
        return "jpg";
    }

    protected Class<?> pager() {
        return SpacePhotoActivity.class;
    }

    protected RecyclerView.Adapter<?> createAdapter() {
        return new SavedImageAdapter(this, files, this);
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(this, pager());
        intent.putExtra("position", position);
        // The whole list goes along, so the pager can move to neighbouring files from the given
        // position.
        intent.putExtra("urls", files);
        intent.putExtra("saved", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image);

        File[] found = new File(Environment.getExternalStorageDirectory() + folder()).listFiles(
                file -> file.getName().toLowerCase().endsWith("." + extension()));
        // listFiles gives null when the folder is missing or unreadable; the grid then stays
        // empty.
        if (found != null) {
            // Sorted by modification time, highest first, e.g. times 100, 300, 200 become 300,
            // 200, 100.
            Arrays.sort(found, Comparator.comparingLong(File::lastModified).reversed());
            for (File file : found) {
                MenuItem2 item = new MenuItem2();
                item.setTitle(file.getAbsolutePath());
                files.add(item);
            }
        }

        RecyclerView grid = findViewById(R.id.recyclerView);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(createAdapter());
    }
}
