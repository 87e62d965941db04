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

import com.google.android.material.bottomsheet.a;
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

/**
 * Fetches a post from its link and saves the image or video into InstaSaver.
 */
public class InstaPostFragment extends Fragment {
    private TextInputEditText usernameInput;
    private AppCompatImageView thumbnailView;
    private Button downloadButton, playButton;

    private String inputUrl, displayUrl, videoUrl, mediaType, shortcode;
    private a progressDialog;

    public InstaPostFragment() { }

    private void openSuccessScreen(){
        F1(new Intent(w(), SuccessActivity.class));
    }

    private void showProgressDialog(){
        View layout = E().inflate(R.layout.bottom_sheet_dialog,null);
        progressDialog = new a(o1());
        progressDialog.setContentView(layout);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private String buildPhotoFileName(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Same second-resolution naming as the video name below; only the extension differs.
        return "INSTA" + sdf.format(new Date()) + ".jpg";
    }

    private String buildVideoFileName(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "INSTA" + sdf.format(new Date()) + ".mp4";
    }
    private void downloadMedia(String mediaUrl){

        try {
            showProgressDialog();
            // The same folder SavedMediaFragment scans, so saved .jpg and .mp4 files appear there.
            String CREATE_FOLDER_NAME = Environment.getExternalStorageDirectory() + "/InstaSaver";
            File videoFileFolder = new File(CREATE_FOLDER_NAME);

            if (!videoFileFolder.exists()) {
                videoFileFolder.mkdir();
            }

            String fileName;
            // mediaType is set only by a successful fetch; the download button is hidden until
            // then.
            if(mediaType.equals("GraphVideo")){
                fileName = buildVideoFileName();
            } else{
                fileName = buildPhotoFileName();
            }

            File videoFile = new File(videoFileFolder.getAbsolutePath() + "/" + fileName);

            // The progress sheet stays open on this path, since only the download callbacks
            // dismiss it.
            if (videoFile.exists()) {
                Toast.makeText(w(), " File Already Existing ", Toast.LENGTH_SHORT).show();
            } else {

                h.a.p.a downloadTask =
                        h.a.f_2.a(
                                mediaUrl, videoFileFolder.getAbsolutePath()+"/",fileName)
                                .a();

                downloadTask.D(() -> n1().runOnUiThread(() -> { }));
                downloadTask.C(memoryRequired -> { });
                downloadTask.I(new h.a.b() {
                    @Override
                    public void a() {
                        // Both outcomes close the sheet; only success goes on to the success
                        // screen.
                        progressDialog.dismiss();
                        openSuccessScreen();
                    }
                    @Override
                    public void b(h.a.a error) {
                        progressDialog.dismiss();
                    }
                });

            }
        } catch (Exception e) {
            // Failures here are logged only, and a sheet opened above is not dismissed.
            e.printStackTrace();
        }
    }

    // the shortcode is the fifth segment of a post link, after "/p/"
    private void parseShortcode( String url ){
        String regex = "/";
        String[] arrOfStr = url.split(regex);
        shortcode = arrOfStr[4];
    }

    private void showMedia(){
        com.bumptech.glide.b.t(o1()).q(displayUrl).x0(thumbnailView);
        downloadButton.setVisibility(View.VISIBLE);
        // The play button shows only for videos; videoUrl is set just after this call.
        if(mediaType.equals("GraphVideo")){
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        if (u() != null) {
            u().getString("param1");
            u().getString("param2");
        }
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_instapost, container, false);

        usernameInput = rootView.findViewById(R.id.username);
        Button submitButton = rootView.findViewById(R.id.submit);
        downloadButton = rootView.findViewById(R.id.download);
        downloadButton.setVisibility(View.GONE);
        playButton = rootView.findViewById(R.id.play);
        playButton.setVisibility(View.GONE);
        thumbnailView = rootView.findViewById(R.id.imageView);
        submitButton.setOnClickListener(view -> {
            if(!usernameInput.getText().toString().isEmpty()){
                inputUrl = usernameInput.getText().toString();
                // Parsing happens on the main thread before the task, so a bad link throws here
                // and no request is sent.
                parseShortcode(inputUrl);
                new PostFetchTask().execute();
            }
        });

       downloadButton.setOnClickListener(view -> {
            // Videos download from video_url, anything else from display_url.
            String url = mediaType.equals("GraphVideo")?videoUrl:displayUrl;
            downloadMedia(url);
        });

       playButton.setOnClickListener(v->{
           Intent intent = new Intent(w(), PlayerActivity.class);
           intent.putExtra("urls", videoUrl);
           F1(intent);
        });

        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    private class PostFetchTask extends AsyncTask <String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String apiUrl = "https://www.instagram.com/p/"+shortcode+"/?__a=1";
            return ApiClient.fetchUrl(apiUrl);
        }

        @Override
        protected void onPostExecute(String response) {

            try {
                // Dismissed before parsing so a malformed response still closes the sheet.
                progressDialog.dismiss();
                JSONObject jObj = new JSONObject(response);
                JSONObject graphObj = jObj.getJSONObject("graphql");
                JSONObject mediaObj =  graphObj.getJSONObject("shortcode_media");

                mediaType = mediaObj.getString("__typename");
                displayUrl = mediaObj.getString("display_url");

                // Called before videoUrl is read; the play button needs videoUrl, which is set in
                // the next step.
                showMedia();
                if(mediaType.equals("GraphVideo")){
                    JSONObject dashInfoObj = mediaObj.getJSONObject("dash_info");
                    // A missing dash_info throws first, so videoUrl stays unset even when
                    // video_url exists.
                    videoUrl = mediaObj.getString("video_url");
                }

            } catch (JSONException Ex) {
                Toast.makeText(w(), " Something Went Wrong ", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }
    }
}
