/*
 * Starts the app from its launch intent. onCreate records the intent's action, data URI and
 * extras, clears a tapped notification, and loads localized first-launch texts from a bundled
 * asset. On each resume while online, initializeLoading may first wait for a remote config fetch,
 * then branches on the first-launch setting. A first launch swaps in an animated layout whose
 * fade-in end calls startApp, while later launches go through startLazyLoading to
 * AppLoadingActivity. startApp waits for the app and resource managers, then init requests initial
 * data and forwards to the introduction or MainActivity, carrying the saved intent values; network
 * changes flip between offline and online states.
 */
package com.elladex.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.ResourceManagerListener;
import com.elladex.managers.FeaturesManager;
import com.elladex.tasks.FirebaseRemoteConfigTask;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.base.ConnectivityLayout;
import com.elladex.ui.main.MainActivity;
import com.elladex.utils.ExternalUtils;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private ViewGroup vgLoadingContainer;
    /**
     * Action, data URI and extras that startActivity(Class) copies onto the next activity's
     * intent; handleIntent and checkPushData fill them.
     */
    private String mAction;
    private Uri mUri;
    private Bundle mBundle;
    /**
     * Set before MainActivity is started, so a repeated initial-data callback cannot start it a
     * second time.
     */
    private boolean mFinishSplash;
    private ImageView vLogo;
    private RelativeLayout splashTitleContainer;
    private FirebaseRemoteConfigTask firebaseRemoteConfigTask;
    /**
     * Set once the remote config callback has run, letting a later resume go straight to
     * startLoading instead of waiting on the same task again.
     */
    private boolean mRemoteConfigFetched;
    /**
     * Passed to getAppManager by startApp and cleared there; setOfflineState sets it back to true,
     * so the first startApp after an offline spell passes true again.
     */
    private boolean mIsFirstRestart = true;
    /**
     * Strings from the firstLaunchResources asset for the chosen language, read by
     * setFirstLaunchLayout and handed to the connectivity layout.
     */
    private final HashMap<String, String> localResources = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getApp().startSession();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getStateManager().setIsGuest(true);
        getApp().getPushManager().resetBadgeNumber();
        // The intent must be captured here because startActivity(Class) forwards these values
        // later, after the managers finish loading.
        handleIntent();
        loadFirstLaunchResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While offline a resume does nothing; loading restarts from updateNetworkStatus through
        // setOnlineState once the network returns.
        if (!MiscUtils.isOnline(this)) return;
        initializeLoading();
    }

    private void initializeLoading() {
        // Only one fetch task is created per activity; a resume during the fetch finds the task
        // but no result yet and does nothing, so loading starts once, from the callback.
        if (getApp().getFeaturesManager().getRemoteConfig(this)) {
            if (firebaseRemoteConfigTask == null) {
                firebaseRemoteConfigTask = new FirebaseRemoteConfigTask(domainHashMap -> {
                    // A null map means no domains were received; loading still continues with
                    // whatever domains were saved before.
                    if (domainHashMap != null) {
                        saveDomainValues(domainHashMap);
                    }
                    mRemoteConfigFetched = true;
                    startLoading();
                });
                firebaseRemoteConfigTask.fetchRemoteConfig(this);
            } else if (mRemoteConfigFetched) {
                startLoading();
            }
        } else {
            startLoading();
        }
    }

    private void saveDomainValues(HashMap<String, String> domainUrls) {
        this.getApp().getStateManager().saveDomains(domainUrls);
    }

    private void startLoading() {
        // The first-launch setting picks the path; it is only cleared in loadUserData, so the
        // animated path repeats until MainActivity is reached.
        if (!checkIfFirstLaunch()) {
            startLazyLoading();
        } else {
            startFirstLaunch();
        }
    }

    private void startFirstLaunch() {
        setFirstLaunchLayout();
        startFirstAppAnimation();
    }

    private void startFirstAppAnimation() {
        // Measured at full screen width with unbounded height so its height is known before
        // layout; the logo then rises by that height plus splash_margin, e.g. a 200px title and
        // 24px margin give a -224px slide.
        splashTitleContainer.measure(
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = splashTitleContainer.getMeasuredHeight();
        int marg = (int) getResources().getDimension(R.dimen.splash_margin);

        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -h - marg);
        slide.setDuration(1000);
        // Keeps the logo at its raised position after the slide ends instead of snapping back.
        slide.setFillAfter(true);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        // The fade runs from 800ms to 1300ms, ending after the 1000ms slide, and its end, not the
        // slide's, starts the app.
        anim.setStartOffset(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        vLogo.startAnimation(slide);
        splashTitleContainer.startAnimation(anim);
    }

    private void setFirstLaunchLayout() {
        // The connectivity state is read before setContentView replaces the views, then restored
        // after the panels are registered on the new layout, so the current online or offline
        // display survives the swap.
        ConnectivityLayout.ConnectivityState state = connectivityLayout.getConnectivityState();
        setContentView(R.layout.splash_first);
        vgLoadingContainer = findViewById(R.id.vgLoadingContainer);
        vLogo = findViewById(R.id.imgLogo);
        registerLoadingPanel(vgLoadingContainer);
        registerConnectivityPanel();
        connectivityLayout.setConnectivityState(state);
        splashTitleContainer = findViewById(R.id.splashTitleContainer);

        TextView firstImpressionTextView = findViewById(R.id.firstImpressionTitle);
        TextView firstImpressionSubtitleTextView = findViewById(R.id.firstImpressionSubtitle);

        firstImpressionTextView.setTypeface(FontUtils.getFont(this, "app_introduction_title_font_key"));

        Typeface newFont = FontUtils.getFont(this, "app_introduction_font_key");
        firstImpressionSubtitleTextView.setTypeface(newFont);

        String localTitleText = localResources.get("mo_loading_first_experience");
        String localSubtitleText = localResources.get("mo_first_impression");

        // When the asset had no entry for a key, the text from the layout stays.
        if (localTitleText != null) {
            firstImpressionTextView.setText(localTitleText);
        }
        if (localSubtitleText != null) {
            firstImpressionSubtitleTextView.setText(localSubtitleText);
        }

        LayoutUtils.overrideLoadingPanelBackground(this.vgLoadingContainer, android.R.color.transparent);
    }

    private void startLazyLoading() {
        // Checked again because this also runs from the remote config callback, which may arrive
        // after the network drops.
        if (!MiscUtils.isOnline(this)) return;
        getApp().getResourceManager(new ResourceManagerListener() {
            @Override
            public void onLocalResourceReady() {
                loadCountriesFile();
                getAppManager(() -> {
                    runOnUiThread(() -> {
                        startActivity(AppLoadingActivity.class);
                    });
                }, false);
            }

            @Override
            public void onManagerReady() {
                Log.w("xxx", "xx startApp");
            }
        }, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void startApp() {
        Log.w("xxx", "xx startApp");
        // The loading panel stays up until startActivity(Class) hides it just before leaving.
        setLoadingPanelVisibility(true);

        // The flag is read and cleared before the asynchronous call, so only the first call after
        // creation or after an offline state passes true.
        boolean firstRestart = mIsFirstRestart;
        mIsFirstRestart = false;
        getAppManager(() -> {
            // The resource manager is requested only after the app manager is ready;
            // onAppMangerReady runs on the callback's thread and init is moved to the UI thread.
            getApp().getResourceManager(() -> {
                onAppMangerReady();
                runOnUiThread(() -> {
                    Log.w("xxx", "xx managers ready. now init");
                    init();
                });
            }, true);
        }, firstRestart);
    }

    private void onAppMangerReady() {
        loadCountriesFile();
        getDataManager().reloadLocalDataResources(this);
        getAppManager().getPushButtonsSet(this, null);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Action and URI are kept if already set, while extras are always replaced by the current
        // intent's.
        if (mAction == null) {
            mAction = intent.getAction();
        }
        mBundle = intent.getExtras();
        if (mUri == null) {
            mUri = intent.getData();
        }
        checkPushData();
    }

    private void checkPushData() {
        // A notification id in the extras means the launch came from a notification: it is
        // cancelled under the "other" tag, feed events are cleared and the action becomes
        // ACTION_MAIN.
        if (mBundle != null && mBundle.containsKey("extra.notification.id")) {
            int notificationId = mBundle.getInt("extra.notification.id");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("other", notificationId);
            getDataManager().clearFeedEvents();
            mAction = Intent.ACTION_MAIN;
        }
        // A push deep link becomes the data URI with ACTION_VIEW only when the intent carried no
        // data; it runs after the notification check, so it overrides ACTION_MAIN.
        if (mUri == null && mBundle != null && mBundle.containsKey("EXTRA_PUSH_DEEPLINK")) {
            mUri = Uri.parse(mBundle.getString("EXTRA_PUSH_DEEPLINK"));
            mAction = Intent.ACTION_VIEW;
        }
    }

    private void init() {
        Log.w("xxx", "xx init xx");

        // Offline here hides the loading panel and waits for updateNetworkStatus to restart
        // loading.
        if (!MiscUtils.isOnline(this)) {
            setOfflineState();
            return;
        }

        loadUserData();
    }

    private void setOfflineState() {
        if (vgLoadingContainer != null) {
            vgLoadingContainer.setVisibility(View.GONE);
        }
        mIsFirstRestart = true;
    }

    private void setOnlineState() {
        if (vgLoadingContainer != null) {
            vgLoadingContainer.setVisibility(View.VISIBLE);
        }
        getApp().checkNetworkBasedInit();
        initializeLoading();
        // The flag is only ever raised here, never cleared, so a network drop during
        // initializeLoading keeps it true.
        mIsFirstRestart |= !MiscUtils.isOnline(this);
    }

    private void loadUserData() {
        Log.w("xxx", "xx load guest data xx");

        getAppManager().getInitialAppData(this, initialResponse -> {
            // An error response is handled like losing the network; the next retry comes from a
            // network status change.
            if (initialResponse.getError() != null) {
                setOfflineState();
            } else {
                // A first launch with the introduction feature on goes to the introduction without
                // clearing the first-launch setting; otherwise the setting is cleared and
                // MainActivity is started.
                if (checkIfFirstLaunch() && FeaturesManager.getInstance().getIntroduction(getApplicationContext())) {
                    startAppIntroduction();
                } else if (!mFinishSplash) {
                    mFinishSplash = true;
                    MiscUtils.getApp(this).getSettingsUtils().setAppFirstLaunch(false);
                    startActivity(MainActivity.class);
                }
            }
        });
    }

    private boolean checkIfFirstLaunch() {
        return getApp().getSettingsUtils().isAppFirstLaunch();
    }

    private void startAppIntroduction() {
        startActivity(AppIntroductionActivity.class);
    }

    /**
     * Wrapped in runOnUiThread because it is called from manager callbacks. CLEAR_TOP is set, an
     * empty bundle replaces missing extras so putExtras always gets one, and the splash finishes
     * so back does not return to it.
     */
    private void startActivity(final Class aClass) {
        runOnUiThread(() -> {
            onSystemConnected();
            Intent intent = new Intent(SplashActivity.this, aClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mAction != null) {
                intent.setAction(mAction);
            }
            if (mUri != null) {
                intent.setData(mUri);
            }
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            intent.putExtras(mBundle);
            setLoadingPanelVisibility(false);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            SplashActivity.this.finish();
        });
    }

    private void loadCountriesFile() {
        // Country data and phone data come from bundled assets; both startLazyLoading and
        // onAppMangerReady call this before the data manager is used.
        JSONObject countriesJson = ExternalUtils.getJSONFromLocalAssetFile(this, "countries");
        getDataManager().loadCountriesJson(countriesJson);
        JSONArray countriesPhonesJson = ExternalUtils.getJSONArrayFromLocalAssetFile(this, "countriesPhones");
        getDataManager().loadCountriesPhoneJson(countriesPhonesJson);
    }


    private void loadFirstLaunchResources() {
        JSONObject firstLaunchBundles = ExternalUtils.getJSONFromLocalAssetFile(this, "firstLaunchResources");

        if(firstLaunchBundles == null) return;
        // The saved interface language is tried first, else the default locale with "_" turned
        // into "-", e.g. en_US becomes "en-US".
        String interfaceCode = MiscUtils.getApp(this).getSettingsUtils().getInterfaceLanguage();
        if (interfaceCode.isEmpty()) {
            interfaceCode = Locale.getDefault().toString().replace("_", "-");
        }
        try {
            if (!firstLaunchBundles.has(interfaceCode)) {
                boolean found = false;
                // Without an exact key, the first key containing the language part is taken, e.g.
                // "pt-BR" missing and "pt-PT" present selects "pt-PT"; en-GB is the fallback when
                // no key matches.
                String language = interfaceCode.split("-")[0];
                for (Iterator<?> iter = firstLaunchBundles.keys(); iter.hasNext(); ) {
                    String key = String.valueOf(iter.next());
                    if (key.contains(language)) {
                        found = true;
                        firstLaunchBundles = firstLaunchBundles.getJSONObject(key);
                        break;
                    }
                }
                if (!found && firstLaunchBundles.has("en-GB")) {
                    firstLaunchBundles = firstLaunchBundles.getJSONObject("en-GB");
                }

            } else {
                firstLaunchBundles = firstLaunchBundles.getJSONObject(interfaceCode);

            }
            // Every entry of the chosen language object is copied as a string into localResources.
            Iterator<String> firstLaunchResourcesJsons = firstLaunchBundles.keys();
            while (firstLaunchResourcesJsons.hasNext()) {
                String resourceKey = firstLaunchResourcesJsons.next();
                String resourceValue = firstLaunchBundles.getString(resourceKey);
                localResources.put(resourceKey, resourceValue);
            }
            connectivityLayout.setConnectivityResources(this.localResources);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void updateNetworkStatus() {
        Log.w("xxx", "xx net status change xx");
        super.updateNetworkStatus();
        // Each connectivity change re-decides the state, and the online path starts
        // initializeLoading again.
        if (!MiscUtils.isOnline(this)) {
            setOfflineState();
        } else {
            setOnlineState();
        }
    }

    @Override
    protected void registerConnectivityPanel() {
        super.registerConnectivityPanel();
        // Each time the panel is registered, including after setFirstLaunchLayout swaps the
        // layout, the localized texts are applied to it again.
        connectivityLayout.setConnectivityResources(this.localResources);
    }

    @Override
    protected void onSystemConnected() {

    }
}
