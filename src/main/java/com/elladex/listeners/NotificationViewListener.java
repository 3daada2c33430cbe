/*
 * Callback pair for views that show notifications: one method adds a notification described by its
 * display type, timer type, view type, view model and button click listener, and the other removes
 * a notification identified only by its string id.
 */
package com.elladex.listeners;

import android.view.View;

import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.view_models.notifications.SimpleNotificationViewModel;

public interface NotificationViewListener {

    void onAddNotification(final NotificationViewDisplayType displayType,
                           final NotificationTimerType timerType,
                           final NotificationViewType type,
                           final SimpleNotificationViewModel viewModel,
                           final View.OnClickListener btnClickListener);

    void onRemoveNotification(String id);
}
