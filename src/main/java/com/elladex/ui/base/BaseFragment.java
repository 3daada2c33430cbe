/*
 * Base fragment that keeps the context it is attached to for manager lookups, records its class
 * name as a tag, and can host a loading panel on a root view that the subclass supplies.
 * onAttachToContext stores the context and is called from one of the two onAttach overloads,
 * chosen by API level, so the getters work only after attach. onSetLoadingPanelVisibility acts on
 * vgFragmentRoot, which only registerLoadingPanel sets, so registration has to come first.
 */
package com.elladex.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elladex.Trade360App;
import com.elladex.listeners.LoadingListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.AppManager;
import com.elladex.managers.DataManager;
import com.elladex.managers.DialogManager;
import com.elladex.managers.FeaturesManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.managers.StateManager;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

public class BaseFragment extends Fragment implements LoadingListener {
    /**
     * Simple class name, set in onCreate and null before it.
     */
    protected String FRAGMENT_TAG;
    protected Context mContext;
    /**
     * Root given to registerLoadingPanel; the loading panel is attached to it and toggled on it.
     */
    protected ViewGroup vgFragmentRoot;


    // The context is taken from onAttach(Context) on API 23+, from onAttach(Activity) below that
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both overloads can run for a single attach, and the opposite version checks make exactly
        // one of them store the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            onAttachToContext(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each instance takes its class's simple name, so two fragments of the same class share a
        // tag.
        FRAGMENT_TAG = this.getClass().getSimpleName();
    }

    /*********************** internal functions ****************************************************************************************/
    protected void onAttachToContext(Context context) {
        // Subclasses that override this must call super to keep mContext set.
        this.mContext = context;
    }

    /********************* LoadingListener  ****************************************************************************************/
    @Override
    public void onSetLoadingPanelVisibility(boolean visible) {
        LayoutUtils.setLoadingPanelVisibility(vgFragmentRoot, visible);
    }

    /**
     * The base value is 0; the method is public and non-final, so subclasses can return their own
     * position.
     */
    public int getTopKeyboardViewLocation() {
        return 0;
    }

    /*********************** getters ****************************************************************************************/
    protected Trade360App getApp() {
        return MiscUtils.getApp(mContext);
    }

    protected AppManager getAppManager() {
        return getApp().getAppManager();
    }

    protected AnalyticsManager getAnalyticsManager() {
        return getApp().getAnalyticsManager();
    }

    protected DataManager getDataManager() {
        return getApp().getDataManager();
    }

    protected DialogManager getDialogManager() {
        return getApp().getDialogManager();
    }

    protected NotificationsManager getNotificationsManager() {
        return getApp().getNotificationsManager();
    }

    protected ResourceManager getResourceManager() {
        return getApp().getResourceManager();
    }

    protected StateManager getStateManager() {
        return getApp().getStateManager();
    }

    protected FeaturesManager getFeaturesManager() {
        return getApp().getFeaturesManager();
    }

    protected void registerLoadingPanel(View root, String rootTag) {

        // The root is cast, so it must be a ViewGroup; its tag is replaced with rootTag before the
        // panel is attached.
        vgFragmentRoot = (ViewGroup) root;
        vgFragmentRoot.setTag(rootTag);
        LayoutUtils.registerLoadingPanel(mContext, vgFragmentRoot);
    }

    protected void registerLoadingPanel(View root){
        // Uses the default tag "frag".
        registerLoadingPanel(root, "frag");
    }

    public String getFragmentTag(){
        return FRAGMENT_TAG;
    }
}
