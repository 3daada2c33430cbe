/*
 * Fans each tracking call out to a list of tracking facades chosen when the object is built, so
 * callers use one object for every configured library. Initialisation and session start/end are
 * always forwarded. Sign-up, sign-in, screen and event calls are dropped unless
 * startTrackingSession has run since the last endTrackingSession, so callers must start a session
 * first. Calls reach the facades in the order their enum values were passed.
 */
package com.elladex.tracking;

import android.content.Context;

import com.elladex.models.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public class TrackingSystem implements ITrackingFacade {

    /**
     * Gates every user and event call below; it is set only after each facade has started its
     * session and cleared after each has ended it.
     */
    private boolean isSessionStarted = false;
    private ArrayList<ITrackingFacade> facades = new ArrayList<>();

    /**
     * Each enum value adds one facade in argument order, so a repeated value adds the same library
     * twice and each event is then sent twice. Values without a case are skipped, and an empty
     * argument list leaves every call a no-op.
     */
    public TrackingSystem(TrackingLibraryEnum... trackingLibraries) {
        for (TrackingLibraryEnum trackingLibraryEnum : trackingLibraries) {
            switch (trackingLibraryEnum) {
                case MIXPANEL:
                    facades.add(new MixpanelTracking());
                    break;
                case UXCAM:
                    facades.add(new UXCamTracking());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initTracker(Context context) {
        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.initTracker(context);
        }

    }

    @Override
    public void startTrackingSession() {
        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.startTrackingSession();
        }
        isSessionStarted = true;

    }

    @Override
    public void endTrackingSession() {

        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.endTrackingSession();
        }
        isSessionStarted = false;

    }

    @Override
    public void signUp(String userId) {
        // Returns silently with no queueing, so events sent before a session starts are lost
        // rather than replayed later.
        if (!isSessionStarted) return;

        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.signUp(userId);
        }

    }

    @Override
    public void signIn(UserInfo userInfo) {
        if (!isSessionStarted) return;

        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.signIn(userInfo);
        }

    }

    @Override
    public void trackOpenScreen(int trackEventId) {
        if (!isSessionStarted) return;

        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.trackOpenScreen(trackEventId);
        }

    }

    @Override
    public void trackEvent(int trackEventId) {
        if (!isSessionStarted) return;

        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.trackEvent(trackEventId);
        }

    }

    @Override
    public void trackEventWithParameters(int trackEventId, Map<String, String> eventParametersMap) {
        if (!isSessionStarted) return;

        for (ITrackingFacade trackingFacade : facades) {
            trackingFacade.trackEventWithParameters(trackEventId, eventParametersMap);
        }

    }

}
