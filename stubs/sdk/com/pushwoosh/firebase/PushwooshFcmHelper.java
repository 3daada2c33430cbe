// Stand-in for the Pushwoosh Firebase plugin, which no registry serves: only the members this app
// calls. A push is shown through the app's notification factory, named in the manifest meta-data
// "com.pushwoosh.notification_factory".
package com.pushwoosh.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;
import com.pushwoosh.notification.PushwooshNotificationSettings;

import java.util.Map;

public final class PushwooshFcmHelper {
    private static final String TAG = "PushwooshFcmHelper";
    private static final String META_NOTIFICATION_FACTORY = "com.pushwoosh.notification_factory";
    private static final String NOTIFICATION_TAG = "other";
    private static final String EXTRA_NOTIFICATION_ID = "extra.notification.id";

    private static String mToken;

    private PushwooshFcmHelper() {
    }

    /**
     * The token is only kept: there is no Pushwoosh server to send it to.
     */
    public static void onTokenRefresh(String token) {
        mToken = token;
    }

    /**
     * A push is Pushwoosh's when its data carries the message text this stand-in reads.
     */
    public static boolean isPushwooshMessage(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey(PushMessage.KEY_MESSAGE);
    }

    public static boolean onMessageReceived(Context context, RemoteMessage remoteMessage) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        PushMessage pushMessage = new PushMessage(data);
        Notification notification;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String factoryName = info.metaData != null ? info.metaData.getString(META_NOTIFICATION_FACTORY) : null;
            if (factoryName == null) {
                Log.w(TAG, "No notification factory in the manifest, push not shown");
                return false;
            }
            if (factoryName.startsWith(".")) factoryName = context.getPackageName() + factoryName;
            PushwooshNotificationFactory factory = (PushwooshNotificationFactory) Class.forName(factoryName)
                    .getDeclaredConstructor().newInstance();
            factory.setApplicationContext(context);
            notification = factory.onGenerateNotification(pushMessage);
        } catch (Exception e) {
            Log.e(TAG, "Cannot build the push notification", e);
            return false;
        }
        if (notification == null) return true;

        // The factory may choose the id (in the extras); otherwise one notification is reused
        // unless multi-notification mode is on.
        int notificationId = data.containsKey(EXTRA_NOTIFICATION_ID) ? data.getInt(EXTRA_NOTIFICATION_ID)
                : PushwooshNotificationSettings.isMultiNotificationMode() ? (int) System.currentTimeMillis() : 0;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_TAG, notificationId, notification);
        return true;
    }
}
