// Stand-in for the UXCam SDK, which no registry serves: only the members this app calls.
package com.uxcam;

/**
 * Told whether the session recording key was accepted.
 */
public interface OnVerificationListener {
    void onVerificationSuccess();

    void onVerificationFailed(String message);
}
