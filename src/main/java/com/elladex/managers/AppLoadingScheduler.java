/*
 * Drives the startup load as a set of steps that must all complete before the listener's
 * FinishLoading fires. startLoading decides guest or signed-in from auto-login availability and
 * starts login. onLoginFinished then requests account status, assets, app settings, extra data and
 * remote resources. Each step is recorded through updateCounter, either at once or when a callback
 * or another manager calls onUserDataUpdated, startBonuses or onFeedReady. If startLoading runs
 * again while steps are recorded, updateConnectivity re-requests only the missing ones.
 */
package com.elladex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.elladex.api.responses.LoginResponseData;
import com.elladex.listeners.MainViewLoadingListener;
import com.elladex.models.enums.AppLoadingSteps;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class AppLoadingScheduler {


    /**
     * Steps completed in the current load; a non-empty list means a load is under way, and it is
     * cleared once every step is present.
     */
    private ArrayList<AppLoadingSteps> mStepList = new ArrayList<>();
    /**
     * Assigned only on a fresh startLoading, which must run first, since most methods call it
     * without a null check.
     */
    private MainViewLoadingListener mListener;
    /**
     * True when auto-login is unavailable; decides whether account status is subscribed for or
     * marked done immediately.
     */
    private boolean isGuest;


    public void onLoginFinished(Context context) {
        updateCounter(AppLoadingSteps.Login);

        // For a signed-in user AccountStatus is left open here and completed later by
        // onUserDataUpdated once the account status subscription delivers data.
        if (!isGuest) {
            mListener.updateProgressBar();
            loadUserData(context);
        } else {
            //nothing to load for guest user
            updateCounter(AppLoadingSteps.AccountStatus);
        }

        // These requests run for guests and users alike. AppSettings is marked in its callback,
        // GetExtraData is marked right after its call, and GetAssets waits for startBonuses.
        getAssets(context);
        getAppSettings(context);

        getExtraData(context);
        MiscUtils.getApp(context).getResourceManager().loadRemoteResources(context);
    }

    /**
     * For non-guests this is the only place the AccountStatus step is completed.
     */
    public void onUserDataUpdated(){
        mListener.updateUserStatusBar();

        updateCounter(AppLoadingSteps.AccountStatus);
    }

    public void startLoading(final Context context, MainViewLoadingListener listener) {

        // An earlier load is partly done, so only missing steps are retried, keeping the current
        // listener and guest flag.
        if (!mStepList.isEmpty()) {
            updateConnectivity(context);
            return;
        }

        mListener = listener;
        // No stored auto-login means the whole load runs as a guest.
        isGuest = !MiscUtils.getApp(context).getStateManager().checkAutoLogin(context);
        if (isGuest) {
            mListener.showGuestStatusBar();
        } else {
            mListener.showUserStatusBar();
        }

        handleLogin(context);
    }

    /**
     * GetAssets is completed here rather than in getAssets, so asset loading counts as done only
     * when this is called.
     */
    public void startBonuses(Context context) {

        getFeed(context);


        updateCounter(AppLoadingSteps.GetAssets);
        mListener.updateProgressBar();

        if (!isGuest) {
            mListener.showBonuses();
        }
    }

    public void getFeed(Context context) {
        mListener.updateProgressBar();

        // Stored feed events are cleared before subscribing, so a retry starts from an empty feed.
        MiscUtils.getApp(context).getDataManager().clearFeedEvents();

        // The feed type is an integer resource read by FeaturesManager, narrowed to short for the
        // subscription call.
        short feedConnectorType = (short) MiscUtils.getApp(context).getFeaturesManager().getFeedEventsType(context);
        MiscUtils.getApp(context).getAppManager().subscribeForEvents(feedConnectorType, null);
    }

    /**
     * The GetFeed step is completed only here, not when the feed subscription is made.
     */
    public void onFeedReady() {
        updateCounter(AppLoadingSteps.GetFeed);
    }

    public void getExtraData(Context context) {
        MiscUtils.getApp(context).getAppManager().callExtraLoadingMethods(context, isGuest);
        updateCounter(AppLoadingSteps.GetExtraData);
    }

    public void updateConnectivity(final Context context) {
        // A missing AccountStatus reruns all of onLoginFinished, which requests assets, settings
        // and extra data again; updateCounter ignores the repeated completions.
        for (AppLoadingSteps step : AppLoadingSteps.values()) {
            if (!mStepList.contains(step)) {

                switch (step) {
                    case Login:
                        handleLogin(context);
                        break;
                    case AccountStatus:
                        onLoginFinished(context);
                        break;
                    case AppSettings:
                        getAppSettings(context);
                        break;
                    case GetAssets:
                        getAssets(context);
                        break;
                    case GetFeed:
                        getFeed(context);
                        break;
                    case GetExtraData:
                        getExtraData(context);
                        break;
                }
            }
        }
    }



    /**
     * Records a step once. When every AppLoadingSteps value is present, the list is cleared so the
     * next startLoading begins a fresh load, and FinishLoading fires. Example: a guest has Login,
     * AccountStatus, GetExtraData, AppSettings and GetAssets recorded; onFeedReady adds GetFeed,
     * and if the enum has no other values the load finishes.
     */
    private void updateCounter(AppLoadingSteps finishedStep) {
        // An already recorded step returns early, so repeated callbacks from retries add nothing.
        if (mStepList.contains(finishedStep)) return;
        mStepList.add(finishedStep);
        boolean finishedLoading = true;
        for (AppLoadingSteps step : AppLoadingSteps.values()) {
            if (mStepList.contains(step)) {
                continue;
            }   finishedLoading = false;
            break;
        }
        if (finishedLoading) {
            mStepList.clear();
            mListener.FinishLoading();
        }
    }


    private void handleLogin(final Context context) {
        // Offline returns without recording anything, so the load stays pending until startLoading
        // or updateConnectivity runs again.
        if (!MiscUtils.isOnline(context)) return;
        if (isGuest) {
            onLoginFinished(context);
        } else {
            final AppManager manager = MiscUtils.getApp(context).getAppManager();
            manager.autoLogin(context, response -> {

                if (response.getError() != null) {
                    // An auto-login error still continues to onLoginFinished on the signed-in
                    // path.
                    isGuest = false;
                } else {
                    /*
                     * Checks response locale and selected by user, if they are not equal, then
                     * selected locale is resets to locale from response and app is restarted
                     * **/
                    StateManager stateManager = MiscUtils.getApp(context).getStateManager();
                    LoginResponseData responseData = (LoginResponseData) response.getData();
                    String userLocale = responseData.getUserInfo().getLocale();
                    // A server locale outside the available list is replaced by the current
                    // locale, which makes the two equal and avoids a restart.
                    if (!MiscUtils.getApp(context).getStateManager().getAvailableLocales().contains(responseData.getUserInfo().getLocale())) {
                        userLocale = stateManager.getLocaleString(context);
                    }
                    if (!TextUtils.equals(stateManager.getLocaleString(context), userLocale)) {
                        MiscUtils.getApp(context).getStateManager().setLocale(context, userLocale);
                        // Returns without calling onLoginFinished; loading begins again after the
                        // restart.
                        MiscUtils.restartApp(context);
                        return;
                    }
                }


                onLoginFinished(context);
            });
        }
    }

    private void loadUserData(Context context) {
        MiscUtils.getApp(context).getAppManager().subscribeForAccountStatus(context, null);
    }

    private void getAppSettings(Context context) {
        mListener.updateProgressBar();
        MiscUtils.getApp(context).
                getAppManager().
                getAppSettings(context, response -> updateCounter(AppLoadingSteps.AppSettings));
    }


    private void getAssets(Context context) {
        AppManager appManager = MiscUtils.getApp(context).getAppManager();
        // Quotes are subscribed with the application Context rather than the passed one; GetAssets
        // is not marked here.
        appManager.subscribeForQuotes(MiscUtils.getApp(context).getApplicationContext(), null, true);
    }

}
