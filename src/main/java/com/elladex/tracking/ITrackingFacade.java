/*
 * Contract for an analytics backend: initialization with a context, user sign-up and sign-in,
 * screen and event tracking keyed by the int constants in TrackingNumbers, and session start and
 * end.
 */
package com.elladex.tracking;

import android.content.Context;

import com.elladex.models.UserInfo;

import java.util.Map;

public interface ITrackingFacade {

    void initTracker(Context c);
    void signUp(String userID);
    void signIn(UserInfo userInfo);
    void trackOpenScreen(@TrackingNumbers.ScreenNumbers int screenNumber);
    void trackEvent(@TrackingNumbers.EventNumbers int eventNumber);
    void trackEventWithParameters(@TrackingNumbers.EventNumbers int eventNumber, Map<String, String> additionalParameters);
    void startTrackingSession();
    void endTrackingSession();
}
