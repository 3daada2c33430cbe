/*
 * Wraps the Pushwoosh SDK to register the device for push, identify the user and clear the app
 * badge. init turns on multi-notification mode, then registers or unregisters based on the push
 * setting stored by StateManager. setUserId sets the user id and, in that call's callback, sets
 * the alias, email and id tags. The lazily created instance holds no state; each call goes to
 * Pushwoosh.getInstance().
 */
package com.elladex.managers;

import android.content.Context;

import com.pushwoosh.Pushwoosh;
import com.pushwoosh.badge.PushwooshBadge;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.pushwoosh.tags.Tags;
import com.elladex.utils.MiscUtils;

public class PushManager {
    private static final String EMAIL = "EMAIL";
    private static final String ID = "ID";
    private static final String ALIAS = "Alias";

    private static PushManager mInstance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }

    public void setGuestUser() {
        // A guest is identified by empty strings for the id, the alias tag and the email tag.
        setUserId("", "", "");
    }

    public void setUserId(final String id, final String guid, final String eMail) {
        // Tags are sent from the callback, after the setUserId call completes; the callback
        // ignores its result.
        getPushwooshManager().setUserId(id, result -> {
            getPushwooshManager().setTags(Tags.stringTag(ALIAS, guid));
            getPushwooshManager().setTags(Tags.stringTag(EMAIL, eMail));
            getPushwooshManager().setTags(Tags.stringTag(ID, id));
        });
    }

    private void setPushEnabled(boolean isPushEnabled) {
        Pushwoosh pushwoosh = getPushwooshManager();
        if (isPushEnabled) {
            pushwoosh.registerForPushNotifications();
        } else {
            pushwoosh.unregisterForPushNotifications();
        }
    }

    public void init(final Context context) {

        PushwooshNotificationSettings.setMultiNotificationMode(true);
        // Multi-notification mode is set before registering, and registration follows the user's
        // stored push preference.
        setPushEnabled(MiscUtils.getApp(context).getStateManager().getPushEnabled(context));
    }

    public void resetBadgeNumber() {
        // Writes only when the badge is non-zero, so an already cleared badge triggers no set
        // call.
        if (PushwooshBadge.getBadgeNumber() != 0) {
            PushwooshBadge.setBadgeNumber(0);
        }
    }

    private Pushwoosh getPushwooshManager() {
        return Pushwoosh.getInstance();
    }
}
