/*
 * Panel view that shows a three-state connection banner. It inflates connectivity_view_layout into
 * itself, starts hidden in FULLY_CONNECTED, and becomes visible whenever setConnectivityState is
 * called. Each state change asks the NotificationContainerView to remove one notification and
 * passes a listener that follows up. For NO_CONNECTION the listener adds the no-connectivity
 * notice in place of the back notice, and for CONNECTIVITY_BACK it adds the back notice in place
 * of the no-connectivity one. For FULLY_CONNECTED it removes the back notice and hides the whole
 * panel. Optional headline and explanation texts come from a map set through
 * setConnectivityResources.
 */
package com.elladex.ui.base;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elladex.R;
import com.elladex.factories.ViewNotificationViewModelFactory;
import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.ui.views.notification.NotificationContainerView;
import com.elladex.utils.LayoutUtils;
import com.elladex.view_models.notifications.IconNotificationViewModel;

import java.util.HashMap;

public class ConnectivityLayout extends LinearLayout {

    /**
     * Last state set; it starts at FULLY_CONNECTED and is what the activity and dialog back-button
     * checks read.
     */
    private ConnectivityState mState;
    private NotificationContainerView notificationContainer;
    /**
     * Optional text map; when it is null or empty, the texts that the factory puts in the view
     * models are kept.
     */
    private HashMap<String, String> mResources;

    public ConnectivityLayout(Context context) {
        super(context);

        init();
    }

    public ConnectivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mState = ConnectivityState.FULLY_CONNECTED;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.connectivity_view_layout, this, true);
        notificationContainer = findViewById(R.id.notificationContainer);

        // In the layout editor the panel stays visible so it can be previewed; at runtime it
        // starts GONE until the first state change.
        if (isInEditMode())
            return;

        setVisibility(View.GONE);
    }

    public void setConnectivityResources(HashMap<String, String> lstRes) {
        this.mResources = lstRes;
    }

    public void setConnectivityState(ConnectivityState state) {
        mState = state;
        // Made visible for every state, FULLY_CONNECTED included; the panel is hidden afterwards
        // by the listener in hideConnectivityBackNotification.
        setVisibility(View.VISIBLE);

        switch (state) {
            case CONNECTIVITY_BACK:
                hideNoConnectivityNotification();
                break;
            case NO_CONNECTION:
                showNoConnectivityNotification();
                break;
            case FULLY_CONNECTED:
                hideConnectivityBackNotification();
        }
    }

    private void showNoConnectivityNotification() {
        // Removes the back notice, and its listener builds and adds the no-connectivity notice,
        // using texts from mResources when the map is set.
        notificationContainer.removeNotification(NotificationViewType.ConnectivityBack.toString(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                IconNotificationViewModel vm = ViewNotificationViewModelFactory.generateNoConnectivityViewModel(getContext());

                // Texts are replaced only when a non-empty map was set; otherwise the factory
                // defaults stay.
                if (mResources != null && !mResources.isEmpty()) {
                    vm.setHeadlineText(mResources.get("mo_no_internet_connection"));
                    vm.setExplanationText(new SpannableString(mResources.get("mo_phone_connectivity_no_internet_connection_expand")));
                }

                notificationContainer.addNotification(NotificationViewDisplayType.ICON, NotificationTimerType.NONE, NotificationViewType.NoConnectivity, vm, null);
            }
        });
    }

    private void hideNoConnectivityNotification() {
        // Removes the no-connectivity notice, and its listener adds the back notice with the texts
        // built the same way.
        notificationContainer.removeNotification(NotificationViewType.NoConnectivity.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconNotificationViewModel vm = ViewNotificationViewModelFactory.generateConnectivityBackViewModel(getContext());

                if (mResources != null && !mResources.isEmpty()) {
                    vm.setHeadlineText(mResources.get("mo_phone_connectivity_were_back"));
                    vm.setExplanationText(new SpannableString(mResources.get("mo_phone_connectivity_updating_data")));
                }

                notificationContainer.addNotification(NotificationViewDisplayType.ICON, NotificationTimerType.NONE, NotificationViewType.ConnectivityBack, vm, null);
            }
        });
    }

    private void hideConnectivityBackNotification() {
        notificationContainer.removeNotification(NotificationViewType.ConnectivityBack.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the connectivity panel of the window that contains the given view; when
                // the view is null, the panel stays visible.
                if(v != null)
                    LayoutUtils.setConnectivityPanelVisibility((ViewGroup)v.getRootView(), false);
            }
        });
    }

    public ConnectivityState getConnectivityState() {
        return mState;
    }

    public enum ConnectivityState {
        NO_CONNECTION,
        CONNECTIVITY_BACK,
        FULLY_CONNECTED
    }
}
