/*
 * Variant of the URL screen for transactions that also closes itself when a transaction update
 * notification arrives. It listens for those only between onResume and onPause. The base class's
 * user-notification handling still runs first.
 */
package com.elladex.ui.general

import android.content.Context

import com.elladex.managers.NotificationsManager
import com.elladex.utils.MiscUtils

import kotlin.Pair

class OpenUrlTransactionActivity : OpenUrlActivity() {

    override fun onResume() {
        super.onResume()
        MiscUtils.getApp(this).notificationsManager.on(NotificationsManager.NotificationType.TransactionUpdate, this)
    }

    override fun onPause() {
        super.onPause()
        MiscUtils.getApp(this).notificationsManager.off(NotificationsManager.NotificationType.TransactionUpdate, this)
    }

    override fun onNotificationReceived(type: NotificationsManager.NotificationType?) {
        super.onNotificationReceived(type)
        when(type) {
            NotificationsManager.NotificationType.TransactionUpdate -> finish()
            else -> {}
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context, title: String, url: String, requestCode: Int, method: String, urlToLowerCase: Boolean, postData: ArrayList<Pair<String, String>>?, waitForHiddenUrl: Boolean, closeWhenUrlContains: List<String>) {
            startUrlActivity(OpenUrlTransactionActivity::class.java, context, title, url, method, urlToLowerCase, postData ?: arrayListOf(), waitForHiddenUrl, requestCode, closeWhenUrlContains)
        }
    }
}
