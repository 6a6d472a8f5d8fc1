/*
 * Reads the content length of a URL off the main thread and passes it, formatted for display, to a
 * SizeListener on the main thread. doInBackground takes the URL as its first argument and opens a
 * connection with fetchFileSize. onPostExecute then hands the listener the formatted size, or null
 * if the fetch threw.
 */
package com.velterix.facebookdownloader.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Formatter;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileSizeTask extends AsyncTask<String, Void, String> {
    private SizeListener listener;
    /**
     * Held weakly so a pending task does not keep the caller's Context alive; formatSize reads it
     * only once the length is known.
     */
    private WeakReference<Context> contextRef;

    public FileSizeTask(Context context, SizeListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * Returns null on any exception, and the listener then receives null. The connection is
     * closed either way.
     */
    private String fetchFileSize(String urlString) {
        URLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = url.openConnection();
            connection.connect();
            // getContentLength gives -1 when the server sends no length, and that -1 is passed to
            // the formatter as it is.
            long length = connection.getContentLength();
            return formatSize(length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return null;
    }

    @SuppressLint({"DefaultLocale"})
    private String formatSize(long size) {
        Context context = contextRef.get();
        return Formatter.formatFileSize(context, size);
    }

    @Override
    public String doInBackground(String... strings) {
        // A task cancelled before it starts returns without connecting; AsyncTask then calls
        // onCancelled instead of onPostExecute, so the listener gets no call.
        if (isCancelled()) {
            return null;
        }
        return fetchFileSize(strings[0]);
    }

    @Override
    public void onPostExecute(String result) {
        // Runs on the main thread; result is null when fetchFileSize caught an exception.
        listener.onSize(result);
    }

    public interface SizeListener {
        void onSize(String str);
    }

    @Override
    protected void onProgressUpdate(Void... voids) {
        super.onProgressUpdate(voids);
        if (isCancelled()) return;
    }
}
