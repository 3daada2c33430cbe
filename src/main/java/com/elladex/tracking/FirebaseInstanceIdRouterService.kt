/*
 * Receives Firebase Cloud Messaging callbacks and routes them: refreshed tokens go to Pushwoosh
 * and AppsFlyer, and incoming messages go to Pushwoosh when it recognizes them, or else to a
 * private handler.
 */
package com.elladex.tracking

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pushwoosh.firebase.PushwooshFcmHelper

class FirebaseInstanceIdRouterService : FirebaseMessagingService() {
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        PushwooshFcmHelper.onTokenRefresh(refreshedToken)
        //APPS FLYER
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, refreshedToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // This check decides who owns each message, so a message Pushwoosh claims never reaches
        // the other handler.
        if (PushwooshFcmHelper.isPushwooshMessage(remoteMessage)) {
            PushwooshFcmHelper.onMessageReceived(this, remoteMessage)
        } else {
            dispatchNonPushwooshMessage(remoteMessage)
        }
    }

    private fun dispatchNonPushwooshMessage(remoteMessage: RemoteMessage) {
    }
}
