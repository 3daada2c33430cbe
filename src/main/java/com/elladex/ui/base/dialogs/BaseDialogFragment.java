/*
 * Base class for the app's dialog fragments. It unpacks a shared set of arguments written by
 * setDefaultArgumentsMethod, sizes and places the dialog window, and overlays a connectivity
 * panel. onStart sets the window size, applies layout direction and registers the panel, which
 * assigns connectivityLayout. onResume subscribes to network-status and system-connected
 * notifications and onPause unsubscribes, so those notifications arrive only between the two.
 * Until the state reaches FULLY_CONNECTED, back presses are swallowed and outside touches do not
 * cancel. The class also tells a MainActivity host whether a dialog is showing, and subclasses
 * adjust behaviour through getDesiredHeight and the position and animation helpers.
 */
package com.elladex.ui.base.dialogs;

import static com.elladex.ui.base.ConnectivityLayout.ConnectivityState.CONNECTIVITY_BACK;
import static com.elladex.ui.base.ConnectivityLayout.ConnectivityState.FULLY_CONNECTED;
import static com.elladex.ui.base.ConnectivityLayout.ConnectivityState.NO_CONNECTION;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AppManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.ResourceManager;
import com.elladex.ui.base.ConnectivityLayout;
import com.elladex.ui.main.MainActivity;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

public abstract class BaseDialogFragment extends DialogFragment implements NotificationReceivedListener
{

    /**
     * Assigned in registerConnectivityPanel during onStart. Back handling and updateNetworkStatus
     * dereference it, so they rely on onStart having run first.
     */
    protected ConnectivityLayout connectivityLayout;
    protected SpannableString mTitle;
    protected SpannableString mSubTitle;
    protected SpannableString mText;
    /**
     * Set by onAttachToContext and used for app lookups and online checks.
     */
    protected Context mContext;
    /**
     * These field defaults survive only when no arguments bundle is set, because onCreate returns
     * early on null arguments.
     */
    protected boolean mIsCancelable = true;
    protected boolean mIsCloseIconNeeded = false;
    protected boolean mIsBackIconNeeded = false;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The anonymous Dialog subclass lets the back key be gated on the connectivity state.
        return new Dialog(getActivity(), getTheme())
        {
            @Override
            public void onBackPressed()
            {
                // While the state is NO_CONNECTION or CONNECTIVITY_BACK the back press is dropped.
                // Only onSystemConnected sets FULLY_CONNECTED and re-enables it.
                if(connectivityLayout.getConnectivityState() != FULLY_CONNECTED) return;
                super.onBackPressed();
            }
        };
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The two SDK checks are complementary, so onAttachToContext runs from only one of the two
        // onAttach overloads, whichever matches the running API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            onAttachToContext(context);
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttachToContext(activity);
        }
    }


    protected void onAttachToContext(Context context)
    {
        this.mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments the dialog keeps its defaults: cancelable, no close icon, no back icon
        // and null texts.
        if (args == null) return;

        mIsCancelable = args.getBoolean("DIALOG_IS_CANCELABLE", true);
        // The missing-key default here is true, unlike the field's false, so a bundle lacking this
        // key still shows the close icon.
        mIsCloseIconNeeded = args.getBoolean("DIALOG_CLOSE_ICON", true);
        mIsBackIconNeeded = args.getBoolean("DIALOG_BACK_ICON", false);

        // setDefaultArgumentsMethod always writes the key, possibly with a null value. The null
        // check keeps null from reaching the SpannableString constructor and leaves the field
        // null.
        if(args.containsKey("DIALOG_TITLE") && args.getCharSequence("DIALOG_TITLE") != null)
        {
            mTitle = new SpannableString(args.getCharSequence("DIALOG_TITLE"));
        }

        if(args.containsKey("DIALOG_SUBTITLE_TITLE") && args.getCharSequence("DIALOG_SUBTITLE_TITLE") != null)
        {
            mSubTitle = new SpannableString(args.getCharSequence("DIALOG_SUBTITLE_TITLE"));
        }


        if(args.containsKey("DIALOG_TEXT") && args.getCharSequence("DIALOG_TEXT") != null)
        {
            mText = new SpannableString(args.getCharSequence("DIALOG_TEXT"));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and then the window sizing
        // is skipped.
        Dialog dialog = getDialog();

        if(dialog !=null)
        {
            int height = getDesiredHeight();

            // The width always fills the parent, and the height comes from getDesiredHeight. This
            // replaces any height set earlier by setDialogPosition during onCreateView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Both calls go through getRootView, which reads getDialog() without a null check, so they
        // require a dialog to be present.
        registerLayoutDirection();
        // This must run before any notification or back press is handled, because it assigns
        // connectivityLayout.
        registerConnectivityPanel();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The listener is registered here and removed in onPause, so it is active only while the
        // fragment is resumed.
        MiscUtils.getApp(mContext).getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, this);
        MiscUtils.getApp(mContext).getNotificationsManager().on(NotificationsManager.NotificationType.OnSystemConnected, this);
        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).setIsFragmentDialogShowing(true);
        }
        // If the device is already offline at resume, the panel is shown at once instead of
        // waiting for a NetworkStatus notification.
        if (!MiscUtils.isOnline(mContext))
        {
            updateNetworkStatus();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        MiscUtils.getApp(mContext).getNotificationsManager().off(NotificationsManager.NotificationType.NetworkStatus, this);
        MiscUtils.getApp(mContext).getNotificationsManager().off(NotificationsManager.NotificationType.OnSystemConnected, this);
    }


    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).setIsFragmentDialogShowing(false);
        }
    }


    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type)
    {
        // Only the two subscribed types are handled, and any other type is ignored.
        switch (type)
        {
            case NetworkStatus:
                updateNetworkStatus();
                break;
            case OnSystemConnected:
                onSystemConnected();
        }
    }


    protected void updateNetworkStatus()
    {
        // Outside touches stay disabled until onSystemConnected turns them back on.
        this.getDialog().setCanceledOnTouchOutside(false);
        setConnectivityPanelVisibility(true);
        setLoadingPanelVisibility(false);

        // The soft keyboard is hidden from the dialog's content view while the connectivity panel
        // is shown.
        LayoutUtils.hideSoftKeyboard(getActivity(), getRootView());

        // When the device is online again but not yet system-connected, the state becomes
        // CONNECTIVITY_BACK. FULLY_CONNECTED is set only by onSystemConnected.
        connectivityLayout.setConnectivityState(!MiscUtils.isOnline(mContext) ? NO_CONNECTION : CONNECTIVITY_BACK);
    }


    private void onSystemConnected()
    {
        connectivityLayout.setConnectivityState(FULLY_CONNECTED);
        getDialog().setCanceledOnTouchOutside(true);
    }


    /**
     * The keys written here are exactly the ones onCreate reads, and subclasses add their own keys
     * to the returned bundle. Null texts are stored as null values.
     */
    protected static Bundle setDefaultArgumentsMethod(boolean isCancelable, boolean isCloseIconAvailable, boolean isBackIconAvailable, SpannableString title, SpannableString subTitle, SpannableString text)
    {
        Bundle arguments = new Bundle();
        arguments.putBoolean("DIALOG_IS_CANCELABLE", isCancelable);
        arguments.putBoolean("DIALOG_CLOSE_ICON", isCloseIconAvailable);
        arguments.putBoolean("DIALOG_BACK_ICON", isBackIconAvailable);
        arguments.putCharSequence("DIALOG_TITLE", title);
        arguments.putCharSequence("DIALOG_SUBTITLE_TITLE", subTitle);
        arguments.putCharSequence("DIALOG_TEXT", text);
        return arguments;
    }


    protected  void setDialogTopPosition()
    {
        setDialogPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }


    /**
     * Despite the parameter name, it receives a combined gravity such as TOP | CENTER_HORIZONTAL.
     * The call also sets the fullscreen flag and a match-parent size, and does nothing without a
     * dialog or window.
     */
    private void setDialogPosition(int verticalGravity)
    {
        if(getDialog() == null) return;
        Window window = getDialog().getWindow();

        if(window != null)
        {
            window.setGravity(verticalGravity);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

    }

    protected void setDialogHorizontalAnimation()
    {
        setDialogAnimation(R.style.dialogAnimationHorizontal);
    }

    /**
     * The animation style is written into the window's current attributes object. The call does
     * nothing when there is no dialog or window.
     */
    protected void setDialogAnimation(int animationId)
    {
        if(getDialog() == null) return;
        Window window = getDialog().getWindow();

        if(window != null)
        {
            window.getAttributes().windowAnimations = animationId;
        }
    }

    protected Trade360App getApp()
    {
        return MiscUtils.getApp(mContext);
    }


    protected AppManager getAppManager()
    {
        return getApp().getAppManager();
    }


    protected ResourceManager getResourceManager()
    {
        return getApp().getResourceManager();
    }


    protected void setLoadingPanelVisibility(boolean isLoading)
    {
        LayoutUtils.setLoadingPanelVisibility(getRootView(), isLoading);
    }


    protected void registerLoadingPanel(ViewGroup parentView)
    {
        LayoutUtils.registerLoadingPanel(mContext, parentView);
    }


    /**
     * The root is the android.R.id.content view of the dialog's decor view, and the loading and
     * connectivity panels are attached under it.
     */
    private ViewGroup getRootView()
    {
        return (ViewGroup) getDialog().getWindow().getDecorView().findViewById(android.R.id.content);
    }


    private void registerLayoutDirection()
    {
        LayoutUtils.setLayoutDirection(mContext, getRootView());
    }


    protected void setConnectivityPanelVisibility(boolean isConnectivityPanelVisible)
    {
        LayoutUtils.setConnectivityPanelVisibility(getRootView(), isConnectivityPanelVisible);
    }

    private void registerConnectivityPanel()
    {
        LayoutUtils.registerConnectivityPanel(mContext, getRootView());
        // The panel is found by id after registration has placed it under the root view.
        connectivityLayout = getRootView().findViewById(R.id.connectivityView);
    }


    /**
     * The default is WRAP_CONTENT, and subclasses override it to return another height, such as
     * MATCH_PARENT for a full-height dialog.
     */
    protected int getDesiredHeight()
    {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
