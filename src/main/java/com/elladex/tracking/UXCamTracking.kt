/*
 * Implements ITrackingFacade with UXCam session recording. initTracker starts UXCam with a key
 * from string resources. Once UXCam verifies that start, it stores the session and user recording
 * links as Crashlytics custom keys. Starting and ending a session map to UXCam's new-session and
 * stop-and-upload calls.
 */
package com.elladex.tracking

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elladex.R
import com.elladex.models.UserInfo
import com.uxcam.OnVerificationListener
import com.uxcam.UXCam

class UXCamTracking : ITrackingFacade {
    override fun initTracker(context: Context) {
        UXCam.startWithKey(context.getString(R.string.uxcam_key))
        // With multi-session recording off, a session after a stop begins through
        // startTrackingSession rather than on its own.
        UXCam.setMultiSessionRecord(false)
        UXCam.addVerificationListener(object : OnVerificationListener {
            override fun onVerificationSuccess() {
                // The links are set only on successful verification, so crash reports carry them
                // only after UXCam accepted the key.
                FirebaseCrashlytics.getInstance().setCustomKey(
                    "UXCam: Session Recording link", UXCam.urlForCurrentSession()
                )
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("UXCam: User Recordings link", UXCam.urlForCurrentUser())
            }

            override fun onVerificationFailed(message: String) {
            }
        })
    }

    override fun startTrackingSession() {
        UXCam.startNewSession()
    }

    override fun endTrackingSession() {
        UXCam.stopSessionAndUploadData()
    }

    override fun trackOpenScreen(screenNumber: Int) {

    }

    override fun trackEvent(eventNumber: Int) {
    }

    override fun signIn(userInfo: UserInfo) {
    }

    override fun signUp(userId: String) {
    }

    override fun trackEventWithParameters(eventNumber: Int, parametersMap: Map<String, String>) {
    }
}
