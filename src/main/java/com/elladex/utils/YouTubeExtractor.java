/*
 * Turns one video id into a stream URI with a blocking HTTP GET to the configured info service, on
 * a new thread for each startExtracting call. extract does the request and checks the JSON answer.
 * A result it returns goes to onSuccess, and any exception it throws goes to onFailure; both are
 * posted to the main looper through mMainHandler. The id is fixed for each instance, so the same
 * extractor can be started again for the same video.
 */
package com.elladex.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elladex.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a playable stream URL for a YouTube video id. The video info service is a setting, the
 * string resource youtube_info_url, and is asked with
 * GET &lt;youtube_info_url&gt;?video_id=&lt;id&gt;, which answers JSON
 * {"status":"ok","url":"&lt;stream url&gt;"}; any other status (with an optional "reason") is a
 * failure. The request runs on a background thread and the listener is called on the main thread.
 */
public class YouTubeExtractor {

    private static final String TAG = "YouTubeExtractor";
    /**
     * Used as both the connect timeout and the read timeout, so a server that does not answer ends
     * the request instead of blocking the worker thread forever.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String mVideoId;
    /**
     * Bound to the main looper, so both callbacks run on the UI thread whatever thread
     * startExtracting was called from.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(String videoId) {
        mVideoId = videoId;
    }

    public void startExtracting(final YouTubeExtractorListener listener) {
        // Read on the calling thread before the worker starts. getApp(null) works only after an
        // earlier getApp call with a context has stored the application; otherwise it throws here,
        // synchronously, instead of reaching onFailure.
        final String infoUrl = MiscUtils.getApp(null).getString(R.string.youtube_info_url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final YouTubeExtractorResult result = extract(infoUrl);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // Every failure, from a missing id through HTTP, parsing and JSON errors, is
                    // logged at debug level and then handed to the listener as an Error that keeps
                    // the cause.
                    Log.d(TAG, e.toString());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(new Error(e.getMessage(), e));
                        }
                    });
                }
            }
        }).start();
    }

    private YouTubeExtractorResult extract(String infoUrl) throws Exception {
        if (TextUtils.isEmpty(mVideoId)) {
            throw new IllegalArgumentException("No video id");
        }

        // appendQueryParameter encodes the id and adds it after any query the configured URL
        // already has.
        Uri requestUri = Uri.parse(infoUrl).buildUpon()
                .appendQueryParameter("video_id", mVideoId)
                .build();

        HttpURLConnection connection = (HttpURLConnection) new URL(requestUri.toString()).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // getResponseCode sends the request and waits for the status; any answer other than
            // 200 stops here before the body is read.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Video info request failed with HTTP " + responseCode);
            }

            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // Lines are joined without separators, which JSON accepts because line breaks between
            // tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(body.toString());
            // optString gives an empty string for a missing key, so a body without "status" counts
            // as unavailable, and a missing reason shows as empty.
            if (!"ok".equals(json.optString("status"))) {
                throw new IllegalStateException("Video " + mVideoId + " not available: " + json.optString("reason"));
            }

            String streamUrl = json.optString("url");
            if (TextUtils.isEmpty(streamUrl)) {
                throw new IllegalStateException("No stream for video " + mVideoId);
            }

            return new YouTubeExtractorResult(Uri.parse(streamUrl));
        } finally {
            // Runs on success and on every throw after the connection was opened.
            connection.disconnect();
        }
    }

    /**
     * Holder handed to onSuccess; its constructor is package-private, so only this package creates
     * results.
     */
    public static class YouTubeExtractorResult {
        private final Uri mVideoUri;

        YouTubeExtractorResult(Uri videoUri) {
            mVideoUri = videoUri;
        }

        public Uri getVideoUri() {
            return mVideoUri;
        }

        @Override
        public String toString() {
            return "YouTubeExtractorResult{videoUri=" + mVideoUri + "}";
        }
    }

    public interface YouTubeExtractorListener {
        void onSuccess(YouTubeExtractorResult result);

        void onFailure(Error error);
    }
}
