/*
 * Downloads a URL with HTTP GET on a background thread into an app-private file, then reports on
 * the main thread. execute needs the URL and then the file name; downloadFile returns the file
 * name on success or an empty string on any failure, and onPostExecute hands that to the listener.
 * Context and listener are held weakly, so a destroyed caller is not kept alive and, once
 * collected, is not called back.
 */
package com.elladex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Void, String> {

    private WeakReference<IOnTaskCompleted> mIOnTaskCompletedWeakReference;
    private WeakReference<Context> mContextRef;

    public DownloadFileTask(Context context, IOnTaskCompleted iOnTaskCompleted) {
        this.mContextRef = new WeakReference<>(context);
        mIOnTaskCompletedWeakReference = new WeakReference<>(iOnTaskCompleted);
    }

    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... f_url) {
        // Only the first two arguments are read; passing fewer throws
        // ArrayIndexOutOfBoundsException.
        return downloadFile(f_url[0], f_url[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        IOnTaskCompleted iOnTaskCompleted = mIOnTaskCompletedWeakReference.get();

        if (iOnTaskCompleted != null) {
            iOnTaskCompleted.onTaskCompleted(result);
        }
    }

    /**
     * Downloads a file into the app's private storage
     *
     * @param fileUrl:  url of file
     * @param fileName: file name to be saved
     */
    private String downloadFile(String fileUrl, String fileName) {
        int count;
        HttpURLConnection connection = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            // Looked up only after connecting; if the context has been collected by then, nothing
            // is written and an empty string is returned.
            Context context = mContextRef.get();

            if (context != null) {
                // MODE_PRIVATE replaces any existing file of the same name.
                outputStream =
                        context.openFileOutput(fileName, Context.MODE_PRIVATE);

                inputStream = connection.getInputStream();

                byte[] buffer = new byte[1024];

                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }

                // Closed before returning so that a write failure is caught and yields an empty
                // string; the second close in finally is then a no-op.
                outputStream.close();

                return fileName;
            }

        } catch (Exception e) {
            Log.d("Error....", e.toString());
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return "";
    }

    /**
     * Close errors are only logged, so one failing stream cannot stop the other close or the
     * disconnect.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d("Error....", e.toString());
            }
        }
    }

    public interface IOnTaskCompleted {
        void onTaskCompleted(String result);
    }
}
