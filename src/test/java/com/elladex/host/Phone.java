package com.elladex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elladex.tracking.FirebaseInstanceIdRouterService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The phone's part around the app that AppHost does not play: a push handed to the app's messaging service as the
 * Firebase SDK hands it, the notification the app then posts, and an intent (a tapped link or notification) delivered
 * to the activity that Android resolves for it, followed through each activity the app starts in turn.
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

    /** The intent that tapping the notification starts: its own PendingIntent's. */
    public static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Delivers the intent to the activity Android resolves for it (by the manifest's filters when it names none), then
     * starts each activity the app starts in turn, until one of the given class runs; null if none does in time.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(AppHost host, Intent intent, Class<T> target, long timeoutMs,
            AppHost.ScreenListener listener) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (intent.getComponent() == null) {
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            intent.setComponent(new ComponentName(intent.getPackage(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name));
        }
        Activity current = host.start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        listener.onScreen(current);
        long end = System.currentTimeMillis() + timeoutMs;
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                AppHost.run(100);
                continue;
            }
            current = host.start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            listener.onScreen(current);
        }
        return target.isInstance(current) ? (T) current : null;
    }
}
