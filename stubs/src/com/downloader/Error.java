// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// why a download failed, either the server's answer (an HTTP error code) or a connection/IO error.
package com.downloader;

public class Error {
    private final String message;

    private Error(String message) {
        this.message = message;
    }

    public static Error server(int responseCode, String message) {
        return new Error("server " + responseCode + ": " + message);
    }

    public static Error connection(String message) {
        return new Error("connection: " + message);
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
