package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Downloads files into the app's cache folder; a URL that is already there is not fetched again.
 */
public final class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    private DownloadManager() {
    }

    @NonNull
    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * @param fileName the cached file's name, or null to name it after the URL
     * @return the cached file's path, or null when the URL could not be downloaded
     */
    @WorkerThread
    @Nullable
    public String load(@NonNull String url, @Nullable String fileName, @NonNull Context context) {
        File dir = new File(context.getCacheDir(), "mytarget");
        File file = new File(dir, fileName != null ? fileName
                : UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.exists()) {
            return file.getPath();
        }
        // The file gets its name only once it is whole, so a broken download is never taken for
        // a cached one.
        File part = new File(dir, file.getName() + ".part");
        try {
            HttpURLConnection connection = open(url);
            try (InputStream in = connection.getInputStream()) {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(part)) {
                    in.transferTo(out);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(file)) {
                return file.getPath();
            }
        } catch (IOException e) {
            Logger.log("DownloadManager: " + url + " not downloaded: " + e);
        }
        part.delete();
        return null;
    }

    /**
     * Opens a GET of the URL and throws unless it answers 200.
     */
    @NonNull
    static HttpURLConnection open(@NonNull String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return connection;
    }
}
