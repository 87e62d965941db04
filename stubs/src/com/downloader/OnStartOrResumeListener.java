// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// called on the main thread when a download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
