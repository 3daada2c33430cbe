/*
 * Bootstraps the application process: on creation it registers memory and connectivity callbacks,
 * wraps the default uncaught-exception handler, creates the settings helper and core managers, and
 * writes default domains and search category. It then runs the network-dependent startup steps
 * (push, AppsFlyer, Crashlytics, tracking, connection info), but only when MiscUtils reports the
 * device online. Each step that completes records itself in a shared list, so a later call to
 * checkNetworkBasedInit retries only the missing ones. The rest of the app reaches managers,
 * settings, tracker and connection info through the getters; tracker and connection info stay null
 * until their steps have run.
 */
package com.elladex;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elladex.listeners.ManagerReadyListener;
import com.elladex.listeners.ResourceManagerListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.managers.DialogManager;
import com.elladex.managers.FeaturesManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.PushManager;
import com.elladex.managers.ResourceManager;
import com.elladex.managers.StateManager;
import com.elladex.models.Connection;
import com.elladex.models.enums.FilterType;
import com.elladex.receivers.ConnectivityChangeReceiver;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.tracking.ITrackingFacade;
import com.elladex.tracking.TrackingLibraryEnum;
import com.elladex.tracking.TrackingSystem;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Trade360App extends MultiDexApplication {

    /**
     * Steps of checkNetworkBasedInit that have completed; a step is added only at the end of its
     * init method, so a step that never finished is attempted again on the next call.
     */
    private ArrayList<InitialStep> initialStepList = new ArrayList<>();
    /**
     * Null until setConnectionType finds an active, connected network.
     */
    private Connection mConnectionInfo;
    private SettingsUtils mSettingsUtils;
    /**
     * Null until the TRACKING step runs, which needs the device to be online.
     */
    private ITrackingFacade mTrackingFacade;
    /**
     * Epoch milliseconds set by startSession; stays 0 until then.
     */
    private double startTime ;

    public SettingsUtils getSettingsUtils() {
        return mSettingsUtils;
    }

    /**
     * Order matters: initManagers must run before setDefaultValues and checkNetworkBasedInit,
     * because both read mSettingsUtils and the state manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initComponentCallback();

        initConnectionReceiver();
        initExceptionHandler();

        initManagers();
        setDefaultValues();
        checkNetworkBasedInit();
    }


    /**
     * Does nothing when offline. Because this is public and skips completed steps, calling it
     * again after connectivity returns finishes only the pending steps instead of repeating
     * earlier ones.
     */
    public void checkNetworkBasedInit() {
        if (!MiscUtils.isOnline(this)) {
            return;
        }
        // Steps run in enum declaration order (APPSFLYER, PUSH, CRASHLYTICS, TRACKING,
        // CONNECTION_INFO), not in the order of the switch cases.
        for (InitialStep step : InitialStep.values()) {
            if (!initialStepList.contains(step)) {
                switch (step) {
                    case PUSH:
                        initPush();
                        break;
                    case APPSFLYER:
                        initAppsFlyer();
                        break;
                    case CRASHLYTICS:
                        initCrashlytics();
                        break;
                    case TRACKING:
                        initTracking();
                        break;
                    case CONNECTION_INFO:
                        setConnectionType();
                        break;
                }
            }

        }
    }


    /**
     * May return null if no connected network has been seen yet.
     */
    public Connection getConnectionType() {
        return mConnectionInfo;
    }

    /**
     * Builds a Connection from the active network's type and subtype; for Wi-Fi the speed is the
     * link speed reported by WifiManager, for mobile it is a fixed string per subtype.
     */
    private void setConnectionType() {
        String connType;
        String connDownSpeed;
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no connected network nothing is stored and the step is not recorded, so it is
        // attempted again on the next checkNetworkBasedInit.
        if (activeNetwork != null &&
                activeNetwork.isConnected()) {
            int netType = activeNetwork.getType();
            int netSubType = activeNetwork.getSubtype();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                System.out.println("CONNECTED VIA WIFI");
                connDownSpeed = String.valueOf(((WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo()
                        .getLinkSpeed());
                connType = "WIFI";
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // Each mobile subtype maps to a fixed type label and speed string; for example LTE
                // and HSPAP both give "4G" with "10.0", while GPRS gives "2G" with "0.1".
                switch (netSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        connType = "2G";
                        connDownSpeed = "0.1";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        connType = "2G";
                        connDownSpeed = "0.05";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        connType = "3G";
                        connDownSpeed = "0.4";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        connType = "3G";
                        connDownSpeed = "0.014";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        connType = "3G";
                        connDownSpeed = "0.6";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        connType = "RTT";
                        connDownSpeed = "0.05";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        connType = "3G";
                        connDownSpeed = "2.0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        connType = "3G";
                        connDownSpeed = "1.0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        connType = "3G";
                        connDownSpeed = "0.7";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connType = "2G";
                        connDownSpeed = "0.025";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        connType = "3G";
                        connDownSpeed = "5.0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        connType = "4G";
                        connDownSpeed = "10.0";
                        break;
                    // Subtypes not listed here still produce a Connection, but with both fields
                    // null.
                    default:
                        connType = null;
                        connDownSpeed = null;
                }
            } else {
                connType = null;
                connDownSpeed = null;
            }
            // Reached for every connected network, including unknown types, so the step counts as
            // done even when both values are null.
            mConnectionInfo = new Connection(connType, connDownSpeed);
            initialStepList.add(InitialStep.CONNECTION_INFO);
        }

    }

    /**
     * Returns null until the TRACKING step has run.
     */
    public ITrackingFacade getTracker() {
        return mTrackingFacade;
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(this);
    }

    public ResourceManager getResourceManager() {
        return ResourceManager.getInstance(this);
    }

    /**
     * Passes the listener and flag through to ResourceManager.getInstance; the overload below does
     * the same for a ManagerReadyListener.
     */
    public ResourceManager getResourceManager(ResourceManagerListener listener, boolean hasChanged) {
        return ResourceManager.getInstance(this, listener, hasChanged);
    }

    public ResourceManager getResourceManager(ManagerReadyListener listener, boolean hasChanged) {
        return ResourceManager.getInstance(this, listener, hasChanged);
    }

    public StateManager getStateManager() {
        return StateManager.getInstance(this);
    }

    public NotificationsManager getNotificationsManager() {
        return NotificationsManager.getInstance();
    }

    public AppManager getAppManager() {
        return AppManager.getInstance(this);
    }

    public AppManager getAppManager(ManagerReadyListener listener, boolean hasChanged) {
        return AppManager.getInstance(this, listener, hasChanged);
    }

    public DialogManager getDialogManager() {
        return DialogManager.getInstance();
    }

    public PushManager getPushManager() {
        return PushManager.getInstance();
    }

    public AnalyticsManager getAnalyticsManager() {
        return AnalyticsManager.getInstance(this);
    }

    public FeaturesManager getFeaturesManager() {
        return FeaturesManager.getInstance();
    }

    /**
     * True when any one of the data, app or state managers reports hasDied.
     */
    public boolean IsRestartNeeded() {
        return DataManager.hasDied() || AppManager.hasDied() || StateManager.hasDied();
    }

    /**
     * Elapsed milliseconds since startSession. Example: startSession at 1,000 ms and this call at
     * 3,500 ms gives 2,500; without a prior startSession the result is the full epoch time.
     */
    public double getLoadingTime() {
        double endTime = new Date().getTime();
        return endTime - startTime;
    }

    public void startTrackingSession() {
        if (mTrackingFacade != null)
            mTrackingFacade.startTrackingSession();
    }

    private void initComponentCallback() {

        registerComponentCallbacks(new ComponentCallbacks2() {
            public void onConfigurationChanged(Configuration configuration) {
            }

            public void onLowMemory() {
            }

            // Only the UI_HIDDEN to BACKGROUND range notifies the app manager; lower running-state
            // levels and higher levels such as MODERATE or COMPLETE are ignored.
            public void onTrimMemory(int level) {
                if (level >= TRIM_MEMORY_UI_HIDDEN && level <= TRIM_MEMORY_BACKGROUND)
                    getAppManager().onAppInBackground();
            }
        });
    }

    private void initCrashlytics() {
        FirebaseCrashlytics.getInstance().setUserId("");
        initialStepList.add(InitialStep.CRASHLYTICS);

    }

    /**
     * Needs mSettingsUtils and the state manager, so it must run after initManagers.
     */
    private void initAppsFlyer() {
// Check conversion data
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The AppsFlyer UID is added to the library's map before it is handed to the data
                // manager, so stored conversion data always includes it.
                conversionData.put("appsflyer_id",
                        AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()));
                getDataManager().setMarketingCookiesFromObjects(conversionData);
                getDataManager().checkConversionDataFromObjects(getApplicationContext(), conversionData);

                FirebaseAnalyticsKt.track("AppsFlyerSuccess", "onConversionDataSuccess&params=" + conversionData.toString());
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                // On failure a fresh map carries only the UID and the error text, so the marketing
                // cookies are still set with the UID.
                Map<String, Object> conversionData = new HashMap<>();
                conversionData.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()));
                conversionData.put("AppsFlyerError", errorMessage);
                getDataManager().setMarketingCookiesFromObjects(conversionData);
                FirebaseAnalyticsKt.track("AppsFlyerError", "onConversionDataFail&error=" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // Open-attribution data goes through addAppsFlyerData instead of the
                // conversion-data methods used above.
                conversionData.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()));
                getDataManager().addAppsFlyerData(conversionData);
                FirebaseAnalyticsKt.track("AppsFlyerSuccess", "onAppOpenAttribution&params=" + conversionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                FirebaseAnalyticsKt.track("AppsFlyerError", "onAttributionFailure&error=" + errorMessage);
            }
        };

        // The listener must be passed to init before startTracking, otherwise conversion callbacks
        // are not delivered to it.
        AppsFlyerLib.getInstance().init(getString(R.string.appflyer_dev_key), conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.DEBUG);
        AppsFlyerLib.getInstance().startTracking(this);

        // Shared empty event-value map for both events below.
        Map<String, Object> params = new HashMap<>();
        AppsFlyerLib.getInstance().setCustomerUserId(getStateManager().getLoginUserGUID(this));
        // af_launch is sent only when the settings report a first launch; af_app_opened is sent
        // every time this step runs.
        if (mSettingsUtils.isAppFirstLaunch())
            AppsFlyerLib.getInstance().trackEvent(this, "af_launch", params);
        AppsFlyerLib.getInstance().trackEvent(this, "af_app_opened", params);
        initialStepList.add(InitialStep.APPSFLYER);
    }

    private void initExceptionHandler() {

        // Replaces the process-wide default handler. Uncaught exceptions on any thread are
        // logged, then passed to the previous default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((paramThread, paramThrowable) -> {
            Log.e("Exception", String.valueOf(paramThrowable.getMessage()));
            paramThrowable.printStackTrace();
            if (previousHandler != null) {
                previousHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
    }

    /**
     * The objects returned by getInstance are discarded, so only their creation side effects
     * matter here, before defaults are written and network steps run.
     */
    private void initManagers() {

        mSettingsUtils = new SettingsUtils(this);

        DataManager.getInstance(this);
        StateManager.getInstance(this);

        PushManager.getInstance();
        AnalyticsManager.getInstance(this);
    }

    private void initPush() {

        PushManager.getInstance().init(this);
        initialStepList.add(InitialStep.PUSH);
    }

    /**
     * Registered on the application context for the life of the process; it is never unregistered.
     */
    private void initConnectionReceiver() {

        getApplicationContext().registerReceiver(new ConnectivityChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void setDefaultValues() {

        setDefaultDomainValues();
        setDefaultSelectedCategories();
    }

    /**
     * Runs on every app creation, passing the four domain strings from resources under fixed keys
     * to the state manager.
     */
    private void setDefaultDomainValues() {

        HashMap<String, String> domains = new HashMap<>();
        domains.put("domain", getString(R.string.domain));
        domains.put("api_domain", getString(R.string.api_domain));
        domains.put("new_api_domain", getString(R.string.new_api_domain));
        domains.put("base_domain", getString(R.string.base_domain));

        getStateManager().saveDomains(domains);
    }

    /**
     * Resets the selected search category to the MyAsset filter name on every app creation.
     */
    private void setDefaultSelectedCategories() {

        mSettingsUtils.setSelectedSearchCategory(FilterType.MyAsset.getFilterName());
    }

    /**
     * Combines Mixpanel and UXCam behind one facade; only after initTracker is the step recorded
     * and startTrackingSession able to reach it.
     */
    private void initTracking() {
        mTrackingFacade = new TrackingSystem(TrackingLibraryEnum.MIXPANEL, TrackingLibraryEnum.UXCAM);
        mTrackingFacade.initTracker(this);
        initialStepList.add(InitialStep.TRACKING);
    }

    private void initLoadingEventTimer() {
        startTime = new Date().getTime();
    }

    /**
     * Must be called before getLoadingTime for the elapsed value to be meaningful.
     */
    public void startSession() {
        initLoadingEventTimer();
    }

    /**
     * Declaration order sets the order in which checkNetworkBasedInit runs the steps.
     */
    private enum InitialStep {
        APPSFLYER,
        PUSH,
        CRASHLYTICS,
        TRACKING,
        CONNECTION_INFO
    }
}
