/*
 * Sends blocking HTTP GET requests with OkHttp and returns each response body as text. When the
 * request fails with an IOException, it returns a small fallback JSON-like string instead.
 * fetchUrl takes a full address, while fetchApi appends a path to a base address.
 */
package cube.blue.topsinger.api;

import android.util.Log;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import java.io.IOException;

public class ApiClient {

    private static final String API_URL = "https://media-api.example/";

    public static String fetchUrl(String url) {

        // A new client is built on every call, and execute() blocks the calling thread, so callers
        // run this off the main thread.
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        try {

            ResponseBody body = client.newCall(builder.build()).execute().body();
            return body.string();
        } catch (IOException e) {

            Log.e("ApiCall" , "" + e.getLocalizedMessage());
        }
        // The fallback parses as an object whose status is false, so callers that check status
        // treat a failed request as an empty result.
        return "{status: false}";
    }


    public static String fetchApi(String path) {

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        // The base is the system property api.url when set, otherwise API_URL, which ends in a
        // slash, so paths are given without a leading one.
        builder.url(System.getProperty("api.url", API_URL) + path);
        try {

            ResponseBody body = client.newCall(builder.build()).execute().body();
            return body.string();
        } catch (IOException e) {
            Log.e("ApiCall" , "" + e.getLocalizedMessage());
        }

        return "{status:false}";
    }
}
