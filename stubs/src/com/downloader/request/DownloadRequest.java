// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// one download. start() fetches the url with OkHttp on a background thread into dirPath/fileName
// and reports start, progress and the outcome on the main thread. Written for this app.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_NS = 100_000_000L;
    private static OkHttpClient client;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;
    private int downloadId;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.startListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id; listener hears the outcome on the main thread. */
    public int start(OnDownloadListener listener) {
        // Ids count up from 1 on every start, so starting the same url, folder and name twice
        // gives two ids; PRDownloader derives the id from url, dirPath and fileName, so those
        // would match.
        downloadId = NEXT_ID.getAndIncrement();
        // Each download gets its own new daemon thread; PRDownloader instead queues downloads on
        // its own executor.
        Thread worker = new Thread(() -> run(listener), "download-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        return downloadId;
    }

    private void run(OnDownloadListener listener) {
        OnStartOrResumeListener onStart = startListener;
        if (onStart != null) {
            mainHandler.post(onStart::onStartOrResume);
        }
        File file = new File(dirPath, fileName);
        Error error;
        try {
            error = fetchInto(file);
        } catch (IOException | RuntimeException e) {
            error = Error.connection(String.valueOf(e.getMessage()));
        }
        if (error != null) {
            file.delete();
        }
        Error outcome = error;
        if (listener != null) {
            mainHandler.post(() -> {
                if (outcome == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(outcome);
                }
            });
        }
    }

    /** Returns null when the file is written, or the server's error. */
    private Error fetchInto(File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return Error.server(response.code(), response.message());
            }
            ResponseBody body = response.body();
            if (body == null) {
                return Error.server(response.code(), "empty response");
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dirPath);
            }
            long total = body.contentLength();
            long done = 0;
            long lastReport = System.nanoTime();
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= PROGRESS_INTERVAL_NS) {
                        lastReport = now;
                        reportProgress(done, total);
                    }
                }
            }
            reportProgress(done, total);
            return null;
        }
    }

    private void reportProgress(long done, long total) {
        OnProgressListener onProgress = progressListener;
        if (onProgress != null) {
            Progress progress = new Progress(done, total);
            mainHandler.post(() -> onProgress.onProgress(progress));
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
