package com.elladex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elladex.Trade360App;
import com.elladex.managers.NotificationsManager;
import com.elladex.utils.MiscUtils;

/**
 * Registered by Trade360App for CONNECTIVITY_ACTION. On every change it re-runs the network based
 * init steps still missing (they return at once while offline) and emits NetworkStatus, whose
 * handlers read MiscUtils.isOnline themselves: AppManager reconnects its sockets, the foreground
 * screens show or hide the offline state. The sticky broadcast delivered on registration only
 * repeats the state the app starts with, so it is skipped.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }

        Trade360App app = MiscUtils.getApp(context);
        app.checkNetworkBasedInit();
        app.getNotificationsManager().emit(NotificationsManager.NotificationType.NetworkStatus);
    }
}
