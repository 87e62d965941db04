/*
 * Fetches one Instagram post from a pasted link and lets the user save its photo or video, or play
 * the video. Submit takes the shortcode out of the link. PostFetchTask then requests the post's
 * JSON in the background and, on the main thread, records the media type and URLs in fields and
 * shows a thumbnail. mediaType then picks between videoUrl and displayUrl, and between .mp4 and
 * .jpg names, when downloading; it also decides whether the play button shows. downloadMedia and
 * the fetch task share progressDialog, each opening it through showProgressDialog and dismissing
 * it in its own callback.
 */
package cube.blue.topsinger.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import cube.blue.topsinger.PlayerActivity;
import cube.blue.topsinger.R;
import cube.blue.topsinger.SuccessActivity;
import cube.blue.topsinger.api.ApiClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaPostFragment extends Fragment {
    private TextInputEditText usernameInput;
    private AppCompatImageView thumbnailView;
    private Button downloadButton, playButton;

    /**
     * shortcode is set on the main thread before the task starts and is read by doInBackground.
     * mediaType, displayUrl and videoUrl are set only from a parsed response.
     */
    private String inputUrl, displayUrl, videoUrl, mediaType, shortcode;
    /**
     * Non-cancelable sheet that is replaced on each showProgressDialog call, so a dismiss closes
     * the most recent one.
     */
    private BottomSheetDialog progressDialog;

    public InstaPostFragment() { }

    private void openSuccessScreen(){
        startActivity(new Intent(getContext(), SuccessActivity.class));
    }

    private void showProgressDialog(){
        View layout = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog,null);
        progressDialog = new BottomSheetDialog(requireContext());
        progressDialog.setContentView(layout);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Names carry a one-second timestamp; photo and video names follow one pattern and differ only
     * by extension.
     */
    private String buildPhotoFileName(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "INSTA" + sdf.format(new Date()) + ".jpg";
    }

    private String buildVideoFileName(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "INSTA" + sdf.format(new Date()) + ".mp4";
    }
    private void downloadMedia(String mediaUrl){

        try {
            showProgressDialog();
            String folderPath = Environment.getExternalStorageDirectory() + "/InstaSaver";
            File saveFolder = new File(folderPath);

            if (!saveFolder.exists()) {
                saveFolder.mkdir();
            }

            String fileName;
            // GraphVideo marks a video post; every other type is saved under a .jpg name.
            if(mediaType.equals("GraphVideo")){
                fileName = buildVideoFileName();
            } else{
                fileName = buildPhotoFileName();
            }

            // A save in the same second as an earlier one of the same type finds this file taken
            // and stops with a toast.
            File savedFile = new File(saveFolder.getAbsolutePath() + "/" + fileName);

            if (savedFile.exists()) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), " File Already Existing ", Toast.LENGTH_SHORT).show();
            } else {

                // PRDownloader gets the directory and the file name separately, hence the trailing
                // slash on the folder.
                DownloadRequest downloadTask =
                        PRDownloader.download(
                                mediaUrl, saveFolder.getAbsolutePath()+"/",fileName)
                                .build();

                downloadTask.setOnStartOrResumeListener(() -> requireActivity().runOnUiThread(() -> { }));
                downloadTask.setOnProgressListener(downloadProgress -> { });
                // Success and failure both close the sheet; only success opens the success screen.
                downloadTask.start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progressDialog.dismiss();
                        openSuccessScreen();
                    }
                    @Override
                    public void onError(Error error) {
                        progressDialog.dismiss();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the shortcode is the fifth segment of a post link, after "/p/"; null when the link has fewer segments
    private void parseShortcode( String url ){
        String regex = "/";
        String[] arrOfStr = url.split(regex);
        shortcode = arrOfStr.length > 4 ? arrOfStr[4] : null;
    }

    private void showMedia(){
        // Glide loads the thumbnail in the background. Play is shown only for a video, so a play
        // button left from an earlier video post hides when a photo arrives.
        Glide.with(requireContext()).load(displayUrl).into(thumbnailView);
        downloadButton.setVisibility(View.VISIBLE);
        if(mediaType.equals("GraphVideo")){
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_instapost, container, false);

        usernameInput = rootView.findViewById(R.id.username);
        Button submitButton = rootView.findViewById(R.id.submit);
        downloadButton = rootView.findViewById(R.id.download);
        downloadButton.setVisibility(View.GONE);
        playButton = rootView.findViewById(R.id.play);
        playButton.setVisibility(View.GONE);
        thumbnailView = rootView.findViewById(R.id.imageView);
        // Empty text is ignored; anything else goes to parseShortcode even if it is not a link.
        submitButton.setOnClickListener(view -> {
            if(!usernameInput.getText().toString().isEmpty()){
                inputUrl = usernameInput.getText().toString();
                // Parsing happens on the main thread before the task; a link with no shortcode
                // toasts as an unknown post does, and no request is sent.
                parseShortcode(inputUrl);
                if (shortcode != null) {
                    new PostFetchTask().execute();
                } else {
                    Toast.makeText(getContext(), " Something Went Wrong ", Toast.LENGTH_LONG).show();
                }
            }
        });

       downloadButton.setOnClickListener(view -> {
            // The download button stays hidden until showMedia runs, which happens after mediaType
            // is set, so mediaType is non-null here.
            String url = mediaType.equals("GraphVideo")?videoUrl:displayUrl;
            downloadMedia(url);
        });

       // Only videoUrl goes to the player, under the urls key.
       playButton.setOnClickListener(v->{
           Intent intent = new Intent(getContext(), PlayerActivity.class);
           intent.putExtra("urls", videoUrl);
           startActivity(intent);
        });

        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    private class PostFetchTask extends AsyncTask <String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // With shortcode CODE the request path is p/CODE/?__a=1 under the insta.url base or
            // its default.
            String apiUrl = System.getProperty("insta.url", "https://www.instagram.com/") + "p/"+shortcode+"/?__a=1";
            return ApiClient.fetchUrl(apiUrl);
        }

        @Override
        protected void onPostExecute(String response) {

            try {
                // Dismissed before parsing, so the sheet closes on a bad body as well as on a good
                // one.
                progressDialog.dismiss();
                JSONObject jObj = new JSONObject(response);
                JSONObject graphObj = jObj.getJSONObject("graphql");
                JSONObject mediaObj =  graphObj.getJSONObject("shortcode_media");

                mediaType = mediaObj.getString("__typename");
                displayUrl = mediaObj.getString("display_url");

                // showMedia needs only mediaType and displayUrl, so the thumbnail appears before
                // video_url is read.
                showMedia();
                if(mediaType.equals("GraphVideo")){
                    videoUrl = mediaObj.getString("video_url");
                }

            } catch (JSONException ex) {
                // A missing key or a malformed body toasts here; fields already set from this
                // response stay set.
                Toast.makeText(getContext(), " Something Went Wrong ", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Opened on the main thread before the request, so onPostExecute has a sheet to
            // dismiss.
            showProgressDialog();
            super.onPreExecute();
        }
    }
}
