// Stand-in for the Pushwoosh SDK, which no registry serves: the base class of the app's
// notification factory, with the helpers it calls.
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public abstract class PushwooshNotificationFactory {
    private static final String TAG = "PushwooshFactory";
    private static final String CHANNEL_ID = "push_notifications";
    private static final String CHANNEL_NAME = "Push notifications";

    private Context mContext;

    /**
     * Called by the SDK when it creates the factory, before any push is generated.
     */
    public void setApplicationContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Builds the notification shown for a push, or null to show nothing.
     */
    public abstract Notification onGenerateNotification(PushMessage pushMessage);

    /**
     * Makes sure the push channel exists (Android O and later) and returns its id.
     */
    public String addChannel(PushMessage pushMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    public CharSequence getContentFromHtml(String content) {
        if (content == null) return null;
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    }

    public Bitmap getBigPicture(PushMessage pushMessage) {
        return loadBitmap(pushMessage.getBigPictureUrl());
    }

    public Bitmap getLargeIcon(PushMessage pushMessage) {
        return loadBitmap(pushMessage.getLargeIconUrl());
    }

    /**
     * No sound name plays the default sound; otherwise the raw resource of that name, if any.
     */
    public void addSound(Notification notification, String sound) {
        if (TextUtils.isEmpty(sound)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            return;
        }
        int soundId = mContext.getResources().getIdentifier(sound, "raw", mContext.getPackageName());
        if (soundId != 0) {
            notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundId);
        }
    }

    public void addVibration(Notification notification, boolean vibration) {
        if (vibration) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
    }

    /**
     * The notification goes away when tapped.
     */
    public void addCancel(Notification notification) {
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    private Bitmap loadBitmap(String url) {
        if (url == null) return null;
        try (InputStream input = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.w(TAG, "Cannot load " + url, e);
            return null;
        }
    }
}
