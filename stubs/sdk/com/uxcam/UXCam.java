// Stand-in for the UXCam SDK, which no registry serves: only the members this app calls. It keeps
// what it is given (key, session settings, occluded views) and records and uploads nothing.
package com.uxcam;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class UXCam {
    private static final String NO_SERVER = "No UXCam server is set up, so the key cannot be verified";

    private static String mAppKey;
    private static boolean mStarted;
    private static boolean mMultiSessionRecord = true;
    private static boolean mOccludeAllTextFields;
    private static int mSessionCount;
    private static final List<WeakReference<View>> mOccludedViews = new ArrayList<>();

    private UXCam() {
    }

    public static void startWithKey(String appKey) {
        mAppKey = appKey;
        mStarted = true;
        mSessionCount++;
    }

    public static void setMultiSessionRecord(boolean multiSessionRecord) {
        mMultiSessionRecord = multiSessionRecord;
    }

    /**
     * Verification needs the UXCam server, so a started session always reports failure, on the
     * main thread as the SDK's callbacks are.
     */
    public static void addVerificationListener(final OnVerificationListener listener) {
        if (!mStarted) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onVerificationFailed(NO_SERVER));
    }

    /**
     * Null: nothing is recorded, so there is no recording to link to.
     */
    public static String urlForCurrentSession() {
        return null;
    }

    public static String urlForCurrentUser() {
        return null;
    }

    public static void startNewSession() {
        mStarted = true;
        mSessionCount++;
    }

    public static void stopSessionAndUploadData() {
        mStarted = false;
    }

    public static void occludeAllTextFields(boolean occlude) {
        mOccludeAllTextFields = occlude;
    }

    public static void occludeSensitiveView(View view) {
        mOccludedViews.add(new WeakReference<>(view));
    }
}
