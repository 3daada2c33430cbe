/*
 * Gives every activity in the app shared access to the application's managers, a loading panel and
 * a connectivity panel, and keeps that panel in step with network notifications.
 * setContentView(int) attaches the connectivity panel and fills connectivityLayout, which
 * onResume, onBackPressed and the network handlers then read. onResume subscribes the activity to
 * eight notification types and onPause unsubscribes the same eight, so events arrive only while
 * the activity is in front. onNotificationReceived sends each type to a manager call or to the
 * connectivity handlers. Lost network moves the panel to NO_CONNECTION, regained network to
 * CONNECTIVITY_BACK, and a system-connected notification to FULLY_CONNECTED, the only state in
 * which back navigation is allowed.
 */
package com.elladex.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.listeners.LoadingListener;
import com.elladex.listeners.ManagerReadyListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.managers.DialogManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.managers.StateManager;
import com.elladex.ui.SplashActivity;
import com.elladex.ui.views.BaseSpinner;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

/**
 * Abstract, so only subclasses are created; the instance itself is the listener passed to
 * NotificationsManager and the argument passed to the AppManager and DialogManager calls.
 */
public abstract class BaseActivity extends AppCompatActivity implements NotificationReceivedListener, LoadingListener {
    /**
     * Set from R.id.connectivityView by registerConnectivityPanel and null until that first runs.
     */
    protected ConnectivityLayout connectivityLayout;

    public Trade360App getApp() {
        return MiscUtils.getApp(this);
    }

    public AppManager getAppManager() {
        return getApp().getAppManager();
    }

    /**
     * Hands the ready callback and forceInit flag straight to the application object, which
     * decides what is returned.
     */
    public AppManager getAppManager(ManagerReadyListener onReady,  boolean forceInit) {
        return getApp().getAppManager( onReady, forceInit);
    }

    public DataManager getDataManager() {
        return getApp().getDataManager();
    }

    public DialogManager getDialogManager() {
        return getApp().getDialogManager();
    }

    public ResourceManager getResourceManager() {
        return getApp().getResourceManager();
    }

    public StateManager getStateManager() {
        return getApp().getStateManager();
    }

    public NotificationsManager getNotificationsManager()
    {
        return getApp().getNotificationsManager();
    }

    /**
     * Attaches the loading panel to this window's android.R.id.content container; the overload
     * below takes any other container.
     */
    public void registerLoadingPanel() {
        LayoutUtils.registerLoadingPanel(this, getRootView());
    }

    public void registerLoadingPanel(ViewGroup root){
        LayoutUtils.registerLoadingPanel(this, root);
    }

    public void setLoadingPanelVisibility(boolean visible) {
        LayoutUtils.setLoadingPanelVisibility(getRootView(), visible);
    }

    public void setLoadingPanelVisibility(boolean visible, String resMessage) {
        LayoutUtils.setLoadingPanelVisibility(getRootView(), visible, resMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("xxx", "created " + this.getClass().getSimpleName());

        // The splash activity stops after the base onCreate, so it gets neither the layout
        // direction nor the restart check.
        if (this instanceof SplashActivity)
            return;

        LayoutUtils.setLayoutDirection(this, getRootView());

        // When the application reports a pending restart, the app is restarted through MiscUtils
        // from here.
        if(getApp().IsRestartNeeded())
            MiscUtils.restartApp(this);
    }

    protected void registerConnectivityPanel() {
        LayoutUtils.registerConnectivityPanel(this, getRootView());
        connectivityLayout = findViewById(R.id.connectivityView);
    }
    protected void setConnectivityPanelVisibility(boolean visible) {
        LayoutUtils.setConnectivityPanelVisibility(getRootView(), visible);
    }

    /**
     * Every layout set by resource id gets the connectivity panel attached right after inflation,
     * which is what fills connectivityLayout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        registerConnectivityPanel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on resume so a restart flag raised while the activity was in the
        // background is acted on; the splash activity is exempt here too.
        if(getApp().IsRestartNeeded()) {
            if(! (this instanceof SplashActivity))
                MiscUtils.restartApp(this);
        }

        // Marks this activity as the resumed one; onPause reverses it with setOnActivityPaused.
        getStateManager().setOnActivityResumed(this);

        // Each on() here has a matching off() in onPause, and a type handled in
        // onNotificationReceived is delivered only if it is subscribed here.
        getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.EDA, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.TradeOut, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.CashbackBonusExpired, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.CashbackBonusAchieved, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.CashbackBonusAmountChanged, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.ShowPopUp, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.OnSystemConnected, this);

        // NetworkStatus and OnSystemConnected notifications sent while this activity was paused
        // were not received, so the panel is brought up to date on resume.
        if(!MiscUtils.isOnline(this) || connectivityLayout.getConnectivityState() == ConnectivityLayout.ConnectivityState.NO_CONNECTION)
            updateNetworkStatus();
        // Replays a missed system-connected event. Example: network drops and returns while
        // paused, so the panel is left at CONNECTIVITY_BACK; if isSystemConnected is already true,
        // onSystemConnected moves it to FULLY_CONNECTED.
        if(connectivityLayout.getConnectivityState() == ConnectivityLayout.ConnectivityState.CONNECTIVITY_BACK && getAppManager().isSystemConnected())
            onSystemConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reverses onResume: clears the resumed activity, then removes all eight subscriptions.
        getStateManager().setOnActivityPaused();
        getNotificationsManager().off(NotificationsManager.NotificationType.NetworkStatus, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.EDA, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.TradeOut, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.CashbackBonusExpired, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.CashbackBonusAchieved, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.CashbackBonusAmountChanged, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.ShowPopUp, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.OnSystemConnected, this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in NO_CONNECTION and CONNECTIVITY_BACK, so the user cannot leave the
        // screen until the system-connected notification arrives.
        if(connectivityLayout.getConnectivityState() == ConnectivityLayout.ConnectivityState.FULLY_CONNECTED)
            super.onBackPressed();
    }

    @Override
    public void onSetLoadingPanelVisibility(boolean visibility) {
        setLoadingPanelVisibility(visibility);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        // Only the eight subscribed types reach this method; for EDA and TradeOut the activity
        // passes itself for both of its arguments.
        switch (notificationType) {
            case NetworkStatus:
                updateNetworkStatus();
                break;
            case EDA:
                getAppManager().doEDA(this, this);
                break;
            case TradeOut:
                getAppManager().doTradeout(this, getSupportFragmentManager(), this);
                break;
            case CashbackBonusExpired:
                getDialogManager().showCashbackExpiring(this, true);
                break;
            case CashbackBonusAchieved:
                getDialogManager().showCashbackClaim(this, true);
                break;
            case CashbackBonusAmountChanged:
                getApp().getAppManager().doCashbackTutorial(this);
                break;
            case ShowPopUp:
                getDialogManager().UnpausePopups(this);
                break;
            case OnSystemConnected:
                onSystemConnected();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /********************* help functions **********************/
    void closeSpinnerDialogs(View v) {
        if (v instanceof BaseSpinner) {
            BaseSpinner bs = (BaseSpinner) v;
            bs.onDetachedFromWindow();
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                closeSpinnerDialogs(vg.getChildAt(i));
        }
    }

    /*********************** Control functions ******************************/
    protected void updateNetworkStatus(){
        // An activity that is already finishing is left untouched.
        if(isFinishing())
            return;

        boolean isOnline = MiscUtils.isOnline(this);
        // Registers the panel again and re-reads connectivityLayout, then raises it above the
        // content and hides the loading panel so the two are not shown together.
        registerConnectivityPanel();
        connectivityLayout.bringToFront();
        setLoadingPanelVisibility(false);
        setConnectivityPanelVisibility(true);

        // Only when offline are the soft keyboard hidden and the spinners in the content tree
        // closed.
        if (! isOnline) {
            LayoutUtils.hideSoftKeyboard(this);
            closeSpinnerDialogs(getRootView());
        }

        // Being online maps to CONNECTIVITY_BACK, never FULLY_CONNECTED; the full state comes only
        // from onSystemConnected, so back stays blocked until then.
        connectivityLayout.setConnectivityState(isOnline ? ConnectivityLayout.ConnectivityState.CONNECTIVITY_BACK : ConnectivityLayout.ConnectivityState.NO_CONNECTION);
    }

    /**
     * Setting FULLY_CONNECTED makes ConnectivityLayout remove its "back" notice and hide itself,
     * and re-enables onBackPressed.
     */
    protected void onSystemConnected(){
        connectivityLayout.setConnectivityState(ConnectivityLayout.ConnectivityState.FULLY_CONNECTED);
    }

    /************************ internal functions ************************/
    private ViewGroup getRootView() {
        // The window's android.R.id.content container, which is the parent of the inflated layout;
        // every panel helper here works on this view.
        return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
