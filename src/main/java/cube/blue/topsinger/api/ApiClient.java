package cube.blue.topsinger.api;

import android.util.Log;

import j.b0;
import j.e0;
import j.y;

import java.io.IOException;

/**
 * Holds the base address for fetchApi. fetchUrl takes full addresses and does not use it.
 */
public class ApiClient {

    private static final String API_URL = "https://media-api.example/";

    /**
     * Takes a complete URL. On IOException it logs the error and returns a fallback whose status
     * is false, so callers skip parsing episodes.
     */
    public static String fetchUrl(String url) {

        y client = new y();

        b0.a builder = new b0.a();
        builder.f(url);

        try {

            e0 body = client.A(builder.a()).c().c();
            return body.l();
        } catch (IOException e) {

            Log.e("ApiCall" , "" + e.getLocalizedMessage());
        }
        return "{status: false}";
    }


    /**
     * path is appended to API_URL with no separator added, so it must not start with '/'.
     */
    public static String fetchApi(String path) {

        y client = new y();

        b0.a builder = new b0.a();
        builder.f(API_URL + path);
        try {

            e0 body = client.A(builder.a()).c().c();
            return body.l();
        } catch (IOException e) {
            Log.e("ApiCall" , "" + e.getLocalizedMessage());
        }

        return "{status:false}";
    }
}
