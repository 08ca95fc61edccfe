/*
 * Fetches bundle sizes and archives over HttpURLConnection. open makes the request and rejects
 * anything but status 200, zipContentSize reads the reported length, and downloadZip streams the
 * archive to pathToSave/name.zip, unpacks it and deletes the archive. Callbacks arrive on the
 * worker thread, so a listener that touches UI or engine state must switch threads itself.
 */
package org.cocos2dx.javascript.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads for the game's bundles. Each call runs on a thread of its own and answers the listener
 * there; any failure goes to onError.
 */
public final class HttpTool {
    private HttpTool() {
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 15 seconds; getResponseCode sends the request, so an unreachable host
        // throws here.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        // Only 200 passes; a 204 or 206 also throws, after the connection is released.
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException(url + " answered " + code);
        }
        return connection;
    }

    /**
     * Answers onFinish with the resource's length in bytes, as the server gives it.
     */
    public static void zipContentSize(final String url, final HttpCallbackListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = open(url);
                // This is -1 when the server sends no Content-Length, and onFinish then receives
                // the text "-1".
                long length = connection.getContentLengthLong();
                connection.disconnect();
                // onFinish runs inside the try, so an exception thrown by the listener itself also
                // reaches onError.
                listener.onFinish(String.valueOf(length));
            } catch (Exception e) {
                listener.onError(e);
            }
        }).start();
    }

    /**
     * Downloads the zip, reporting bytes loaded of the total after each read, then unpacks its
     * entries into pathToSave + name + "/" and answers onFinish with that folder.
     */
    public static void downloadZip(final String srcUrl, final String name, final String pathToSave, final HttpCallbackListener listener) {
        new Thread(() -> {
            File zip = new File(pathToSave, name + ".zip");
            try {
                HttpURLConnection connection = open(srcUrl);
                // total is -1 for an unknown length and goes to onProcess unchanged, so a report
                // such as 16384 of -1 can occur.
                int total = connection.getContentLength();
                zip.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                    byte[] buffer = new byte[16384];
                    int loaded = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        loaded += n;
                        listener.onProcess(loaded, total);
                    }
                }
                // pathToSave is joined to name by plain concatenation, so it should end in a
                // separator for the folder to sit beside name.zip.
                File dir = new File(pathToSave + name + "/");
                try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        File target = new File(dir, entry.getName());
                        if (entry.isDirectory()) {
                            target.mkdirs();
                            continue;
                        }
                        // File entries may arrive without their directory entries, so parent
                        // folders are created here.
                        target.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(target)) {
                            // ZipInputStream reads return -1 at the end of the current entry, so
                            // transferTo copies only this entry.
                            in.transferTo(out);
                        }
                    }
                }
                listener.onFinish(dir.getPath());
            } catch (Exception e) {
                listener.onError(e);
            } finally {
                // The zip is removed after success or failure, once the listener has already been
                // answered; any files unpacked before a failure stay.
                zip.delete();
            }
        }).start();
    }
}
