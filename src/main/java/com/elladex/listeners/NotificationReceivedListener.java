/*
 * Callback that receives the NotificationsManager type of each emitted notification.
 */
package com.elladex.listeners;

import com.elladex.managers.NotificationsManager;

public interface NotificationReceivedListener {
    void onNotificationReceived(NotificationsManager.NotificationType type);
}
