/*
 * Base dialog that stretches its window to full width at the top of the screen and adds the same
 * loading and connectivity panels that activities use. onCreate sizes the window and attaches the
 * panels, onStart subscribes to NetworkStatus and OnSystemConnected, and onStop unsubscribes them.
 * While a network change is pending, an outside touch cannot cancel the dialog; onSystemConnected
 * sets the panel to FULLY_CONNECTED and turns outside-touch cancel back on. Back is ignored unless
 * the panel is FULLY_CONNECTED. Every manager getter goes through the application object found
 * from the construction context.
 */
package com.elladex.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.managers.DialogManager;
import com.elladex.managers.FeaturesManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.managers.StateManager;
import com.elladex.ui.views.BaseSpinner;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

public class BaseDialog extends Dialog implements NotificationReceivedListener {
    /**
     * The construction context, used for the application lookup, panel registration, online checks
     * and keyboard hiding.
     */
    protected Context mContext;
    protected ConnectivityLayout connectivityLayout;

    public BaseDialog(Context context) {
        // Uses the app's dialog theme when none is given.
        this(context, R.style.MyAppTheme_Dialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the current window attributes so that only width, gravity and, for one class,
        // height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window w = getWindow();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        // Matched by the simple class name string: only a class with exactly that name gets full
        // height, and every other dialog keeps the height its theme gives.
        if (this.getClass().getSimpleName().equals("ForgotPasswordDialog"))
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        // All three register on the content root; connectivityLayout is filled only by the third
        // call, so it is null until super.onCreate returns.
        registerLayoutDirection();
        registerLoadingPanel();
        registerConnectivityPanel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed while started and removed in onStop, so a stopped dialog gets no network
        // updates.
        MiscUtils.getApp(mContext).getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, this);
        MiscUtils.getApp(mContext).getNotificationsManager().on(NotificationsManager.NotificationType.OnSystemConnected, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MiscUtils.getApp(mContext).getNotificationsManager().off(NotificationsManager.NotificationType.NetworkStatus, this);
        MiscUtils.getApp(mContext).getNotificationsManager().off(NotificationsManager.NotificationType.OnSystemConnected, this);
    }

    /*********************** protected functions ****************************************************************************************/
    protected View getView(){
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /*********************** internal functions ****************************************************************************************/
    private void registerLoadingPanel() {
        LayoutUtils.registerLoadingPanel(mContext, getRootView());
    }

    /**
     * Unlike BaseActivity, this runs once in onCreate and is not repeated before each status
     * update.
     */
    private void registerConnectivityPanel() {
        LayoutUtils.registerConnectivityPanel(mContext, getRootView());
        connectivityLayout = findViewById(R.id.connectivityView);
    }

    private void registerLayoutDirection() {
        LayoutUtils.setLayoutDirection(mContext, getRootView());
    }

    protected void setLoadingPanelVisibility(boolean visible) {
        LayoutUtils.setLoadingPanelVisibility(getRootView(), visible);
    }

    protected void setConnectivityPanelVisibility(boolean visible) {
        LayoutUtils.setConnectivityPanelVisibility(getRootView(), visible);
    }

    /*********************** getters ****************************************************************************************/
    protected Trade360App getApp() {
        return MiscUtils.getApp(mContext);
    }

    protected AppManager getAppManager() {
        return getApp().getAppManager();
    }

    protected DataManager getDataManager() {
        return getApp().getDataManager();
    }

    protected DialogManager getDialogManager() {
        return getApp().getDialogManager();
    }

    protected ResourceManager getResourceManager() {
        return getApp().getResourceManager();
    }

    protected StateManager getStateManager() {
        return getApp().getStateManager();
    }

    protected NotificationsManager getNotificationsManager() {
        return getApp().getNotificationsManager();
    }

    protected FeaturesManager getFeaturesManager() {
        return getApp().getFeaturesManager();
    }

    protected AnalyticsManager getAnalyticsManager() {
        return getApp().getAnalyticsManager();
    }

    protected ViewGroup getRootView() {
        return (ViewGroup) getView();
    }

    /********************* NotificationReceivedListener  ****************************************************************************************/
    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        // Other types are ignored; only these two are subscribed in onStart.
        switch (notificationType) {
            case NetworkStatus:
                updateNetworkStatus();
                break;
            case OnSystemConnected:
                onSystemConnected();
                break;
        }
    }


    /*********************** Control functions ******************************/
    protected void updateNetworkStatus() {
        // Outside-touch cancel is turned off first and stays off until onSystemConnected turns it
        // back on.
        this.setCanceledOnTouchOutside(false);
        setConnectivityPanelVisibility(true);
        // These steps run whether online or offline: spinners are closed, the loading panel is
        // hidden, focus is cleared and the keyboard is hidden; BaseActivity closes spinners and
        // hides the keyboard only when offline.
        closeSpinnerDialogs(getRootView());
        setLoadingPanelVisibility(false);
        View view = this.getCurrentFocus();
        if(view != null)
            view.clearFocus();
        LayoutUtils.hideSoftKeyboard(mContext, getRootView());
        // Online gives CONNECTIVITY_BACK; FULLY_CONNECTED comes only from onSystemConnected.
        connectivityLayout.setConnectivityState(MiscUtils.isOnline(mContext) ? ConnectivityLayout.ConnectivityState.CONNECTIVITY_BACK : ConnectivityLayout.ConnectivityState.NO_CONNECTION);
    }

    protected void onSystemConnected() {
        connectivityLayout.setConnectivityState(ConnectivityLayout.ConnectivityState.FULLY_CONNECTED);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onBackPressed() {
        // Same rule as in BaseActivity: back closes the dialog only after the system-connected
        // notification.
        if(connectivityLayout.getConnectivityState() == ConnectivityLayout.ConnectivityState.FULLY_CONNECTED)
            super.onBackPressed();
    }

    /********************* help functions **********************/
    void closeSpinnerDialogs(View v) {
        // Depth-first walk that calls onDetachedFromWindow on every BaseSpinner, without
        // descending into a spinner's own children.
        if (v instanceof BaseSpinner) {
            BaseSpinner bs = (BaseSpinner) v;
            bs.onDetachedFromWindow();
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                closeSpinnerDialogs(vg.getChildAt(i));
        }
    }
}
