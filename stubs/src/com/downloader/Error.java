// Stand-in for the PRDownloader library (package com.downloader), which no registry here serves:
// why a download failed, either the server's answer (an HTTP error code) or a connection/IO error.
package com.downloader;

public class Error {
    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final String message;

    private Error(boolean serverError, boolean connectionError, int responseCode, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.message = message;
    }

    public static Error server(int responseCode, String message) {
        return new Error(true, false, responseCode, message);
    }

    public static Error connection(String message) {
        return new Error(false, true, 0, message);
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    /** The HTTP status of a server error, 0 otherwise. */
    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{" + (serverError ? "server " + responseCode : "connection") + ": " + message + "}";
    }
}
