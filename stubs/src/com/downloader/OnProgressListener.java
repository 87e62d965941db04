// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// called on the main thread as a download's bytes arrive.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
