/*
 * Looks up an Instagram user's profile picture from a typed username and saves it to shared
 * storage. Submit stores the username in a field and starts ProfileFetchTask. Its background step
 * requests the user's JSON, and its main-thread step pulls out the HD picture URL, shows it with
 * Glide and reveals the download button. That button passes the stored URL to downloadMedia, which
 * builds a timestamped file name and hands the transfer to PRDownloader. progressDialog is shared
 * by the task and the download: each opens it through showProgressDialog and closes it in its own
 * callback.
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

import cube.blue.topsinger.R;
import cube.blue.topsinger.SuccessActivity;
import cube.blue.topsinger.api.ApiClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaDpFragment extends Fragment {

    private TextInputEditText usernameInput;
    private AppCompatImageView profileImage;
    private Button downloadButton;
    /**
     * username is written by the submit listener before the task starts and is read on the
     * background thread. profilePicUrl is set only from a parsed response, so the download button,
     * hidden until then, has a URL to pass.
     */
    private String username, profilePicUrl;
    /**
     * Replaced on every showProgressDialog call, so each dismiss closes the sheet opened most
     * recently.
     */
    private BottomSheetDialog progressDialog;

    public InstaDpFragment() { }

    private void openSuccessScreen(){
        startActivity(new Intent(getContext(), SuccessActivity.class));
    }
    /**
     * The sheet can't be closed by back or by an outside tap, so it stays up until code calls
     * dismiss on it.
     */
    private void showProgressDialog(){
        View layout = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog,null);
        progressDialog = new BottomSheetDialog(requireContext());
        progressDialog.setContentView(layout);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The name has one-second resolution: INSTADP, then eight date digits, an underscore, six time
     * digits and .jpg. Two downloads started within the same second therefore get the same name.
     */
    private String buildPhotoFileName(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "INSTADP" + sdf.format(new Date()) + ".jpg";
    }
    private void downloadMedia(String mediaUrl){

        try {
            showProgressDialog();
            String folderPath = Environment.getExternalStorageDirectory() + "/InstaSaver/Dp";
            File saveFolder = new File(folderPath);

            if (!saveFolder.exists()) {
                saveFolder.mkdir();
            }

            String fileName = buildPhotoFileName();
            File savedFile = new File(saveFolder.getAbsolutePath() + "/" + fileName);

            // A save from the same second as an earlier one finds its name taken here; the sheet
            // is closed and nothing is fetched.
            if (savedFile.exists()) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), " File Already Existing ", Toast.LENGTH_SHORT).show();
            } else {

                // PRDownloader takes the directory and the file name separately, hence the
                // trailing slash on the folder path.
                DownloadRequest downloadTask =
                        PRDownloader.download(
                                mediaUrl, saveFolder.getAbsolutePath()+"/",fileName)
                                .build();

                downloadTask.setOnStartOrResumeListener(() -> requireActivity().runOnUiThread(() -> { }));
                downloadTask.setOnProgressListener(downloadProgress -> { });
                // Both outcomes dismiss the sheet; only a completed download moves on to the
                // success screen.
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

    private void showProfilePic(){
        // Glide loads the image asynchronously into the view, so the button is revealed right away
        // rather than after the image arrives.
        Glide.with(requireContext()).load(profilePicUrl).into(profileImage);
        downloadButton.setVisibility(View.VISIBLE);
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
        View rootView = inflater.inflate(R.layout.fragment_instadp, container, false);
        usernameInput = rootView.findViewById(R.id.username);
        Button submitButton = rootView.findViewById(R.id.submit);
        downloadButton = rootView.findViewById(R.id.download);
        downloadButton.setVisibility(View.GONE);
        profileImage = rootView.findViewById(R.id.imageView);
        // Empty text is ignored; any other text, spaces included, starts a new fetch.
        submitButton.setOnClickListener(view -> {
            if(!usernameInput.getText().toString().isEmpty()){
                username = usernameInput.getText().toString();
                new ProfileFetchTask().execute();
            }
        });
        downloadButton.setOnClickListener(v -> {
            downloadMedia(profilePicUrl);
        });
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    private class ProfileFetchTask extends AsyncTask <String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The base comes from the insta.url system property when it is set. For username abc
            // the request path ends in abc/?__a=1.
            String apiUrl = System.getProperty("insta.url", "https://www.instagram.com/") + username+"/?__a=1";
            return ApiClient.fetchUrl(apiUrl);
        }

        @Override
        protected void onPostExecute(String response) {

            try {
                // Closed before parsing, so the sheet goes away whether or not the JSON holds
                // graphql.user.profile_pic_url_hd.
                progressDialog.dismiss();
                JSONObject jObj = new JSONObject(response);
                JSONObject graphObj = jObj.getJSONObject("graphql");
                JSONObject userObj =  graphObj.getJSONObject("user");
                profilePicUrl = userObj.getString("profile_pic_url_hd");
                showProfilePic();
            } catch (JSONException ex) {
                // A missing key or a malformed body lands here and leaves the previous picture and
                // URL in place.
                Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and puts the sheet in progressDialog
            // for onPostExecute to dismiss.
            showProgressDialog();
            super.onPreExecute();
        }
    }
}
