/*
 * Posts a bitmap to a fixed URL on a background thread through ExternalUtils.postImageData, then
 * passes the response string to the listener on the main thread; the arguments given to execute
 * are ignored.
 */
package com.elladex.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elladex.utils.ExternalUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class PostImageTask extends AsyncTask<String, Void, String> {
    private final PostImageTaskListener mListener;
    private final String mUrlPath;
    private final Bitmap mBitmap;

    public PostImageTask(String urlPath, Bitmap bitmap, PostImageTaskListener listener) {
        mUrlPath = urlPath;
        mBitmap = bitmap;
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {

        URL postUrl = null;

        try {
            postUrl = new URL(mUrlPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL or an I/O error is only printed, and the listener then receives null.
        String response = null;
        try {
            response = ExternalUtils.postImageData(postUrl, mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        // mListener must be non-null; it is called even when the result is null.
        mListener.onPostCallDone(s);
    }

    public interface PostImageTaskListener {
        void onPostCallDone(String result);
    }
}
