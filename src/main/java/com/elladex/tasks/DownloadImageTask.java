/*
 * Runs one HTTP GET in doInBackground on a background thread and decodes the body into a Bitmap.
 * The result goes to onPostExecute, which hands it to the optional listener on the UI thread. Only
 * the first URL given to execute is read.
 */
package com.elladex.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image URL off the main thread and hands the decoded bitmap to the listener on the
 * UI thread. Any failure (bad URL, HTTP error, undecodable body) gives a null bitmap.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "DownloadImageTask";

    private final DownloadImageTaskListener mListener;

    public DownloadImageTask(DownloadImageTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            // Any status other than 200 ends with a null bitmap, and the body is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream inputStream = connection.getInputStream();
            // decodeStream itself yields null when the body is not a decodable image, so that case
            // also reaches the listener as null.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            return bitmap;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            // Runs on the success path, the non-200 return and after a caught exception, so any
            // connection that was opened is released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onImageDownloaded(bitmap);
        }
    }

    public interface DownloadImageTaskListener {
        void onImageDownloaded(Bitmap bitmap);
    }
}
