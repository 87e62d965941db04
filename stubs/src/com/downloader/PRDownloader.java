// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// the entry point, download(url, dirPath, fileName). Written for this app; only what it uses.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {

    private PRDownloader() {
    }

    /** Describes a download of url into the file dirPath/fileName; build() it, then start() it. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
