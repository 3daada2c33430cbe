package com.elladex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elladex.tracking.FirebaseInstanceIdRouterService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

/**
 * The phone's part around the app that AppHost does not play: a push handed to the app's messaging service as the
 * Firebase SDK hands it, and the notification the app then posts, whose intent AppHost.open delivers when it is tapped.
 */
public final class Phone {

    private Phone() {
    }

    /** A push arrives: the SDK calls the app's messaging service with the push's data. */
    public static void deliverPush(Map<String, String> data) {
        FirebaseInstanceIdRouterService service = Robolectric.setupService(FirebaseInstanceIdRouterService.class);
        service.onMessageReceived(new RemoteMessage.Builder("elladex@fcm.googleapis.com").setData(data).build());
    }

    /** The notification the app posted last, as the status bar shows it, or null. */
    public static Notification lastNotification() {
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /** The phone loses or gets back its network, and tells the apps that listen for the change. */
    @SuppressWarnings("deprecation")
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The intent that tapping the notification starts: its own PendingIntent's. */
    public static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
