/*
 * Fetches Firebase Remote Config and hands five domain strings to the listener once, or null if
 * nothing arrives within FETCH_TIMEOUT milliseconds. fetchRemoteConfig starts the fetch and posts
 * the timeout; the completion callback, the failure callback and the timeout all go through
 * onFetchFinished, which cancels the timeout and clears the listener so that only the first
 * arrival is delivered.
 */
package com.elladex.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.elladex.R;
import com.elladex.listeners.onRemoteConfigFetchListener;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * This task fetches remote config from Firebase
 */

public class FirebaseRemoteConfigTask {

    private static final int FETCH_TIMEOUT = 15000;
    /**
     * Binds to the looper of the thread that constructs this object, so that thread must have one;
     * the timeout runs there.
     */
    private final Handler mHandler = new Handler();
    private onRemoteConfigFetchListener mListener;
    private final TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            onFetchFinished(null);
        }
    };
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FirebaseRemoteConfigTask(onRemoteConfigFetchListener listener) {
        mListener = listener;
    }

    public void fetchRemoteConfig(Context c) {

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_defaults);
        mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // When developer mode is reported on, the expiry is 0 and each fetch goes to the server;
        // otherwise results up to 3600 seconds old are reused.
        long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()
                ? 0
                :
                3600; // 1 hour in seconds.

        final HashMap<String, String> dataMap = new HashMap<>();

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener((Activity) c, task -> {
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activateFetched();
                    }

                    // Read even after an unsuccessful fetch, so the map then holds the active or
                    // default values.
                    dataMap.put("api_domain", mFirebaseRemoteConfig.getString("api_domain"));
                    dataMap.put("new_api_domain", mFirebaseRemoteConfig.getString("new_api_domain"));
                    dataMap.put("api_address", mFirebaseRemoteConfig.getString("api_address"));
                    dataMap.put("domain", mFirebaseRemoteConfig.getString("domain"));
                    dataMap.put("base_domain", mFirebaseRemoteConfig.getString("base_domain"));

                    onFetchFinished(dataMap);
                })
                .addOnFailureListener((Activity) c, e -> onFetchFinished(dataMap));
        mHandler.postDelayed(mTask, FETCH_TIMEOUT);
    }

    private void onFetchFinished(HashMap<String, String> dataMap) {
        // Removing the pending timeout and nulling mListener make every later call a no-op.
        mHandler.removeCallbacks(mTask);
        if (mListener != null) {
            mListener.onFetchFinished(dataMap);
            mListener = null;
        }
    }
}
