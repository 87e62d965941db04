// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// the outcome of a download, called on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
