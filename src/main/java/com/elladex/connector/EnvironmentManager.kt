/*
 * Builds ConnectionInfo values for two gateways by combining domains held by the app's
 * StateManager with the environment name, both ports and the SSL flag read from Android resources.
 * The two builders differ only in the host, which comes from apiDomain in one and newApiDomain in
 * the other. Stream host and base domain come from the same state fields in both. Domains are read
 * at call time, so callers get whatever the state manager holds at that moment and must call again
 * after those domains change.
 */
package com.elladex.connector

import android.content.Context
import com.elladex.R
import com.elladex.Trade360App
import com.elladex.managers.StateManager
import com.elladex.utils.MiscUtils

object EnvironmentManager {

    @JvmStatic
    fun getOldGatewayInfo(context: Context): ConnectionInfo {
        val app = MiscUtils.getApp(context)
        val stateManager = app.stateManager
        val envName = context.resources.getString(R.string.env_name)
        val host = stateManager.apiDomain
        val port = context.resources.getInteger(R.integer.port)
        val streamHost = stateManager.domain
        val baseDomain = stateManager.baseDomain
        val portSecured = context.resources.getInteger(R.integer.port_secured)
        val allowSSL = context.resources.getBoolean(R.bool.allow_ssl)

        // Arguments are positional, so their order must match the ConnectionInfo constructor; port
        // and portSecured are both Int, so swapping them would still compile.
        return ConnectionInfo(
            envName,
            host,
            port,
            streamHost,
            baseDomain,
            portSecured,
            allowSSL
        )
    }

    @JvmStatic
    fun getNewGatewayInfo(context: Context): ConnectionInfo {
        val app = MiscUtils.getApp(context)
        val stateManager = app.stateManager
        val envName = context.resources.getString(R.string.env_name)
        val host = stateManager.newApiDomain
        val port = context.resources.getInteger(R.integer.port)
        val streamHost = stateManager.domain
        val baseDomain = stateManager.baseDomain
        val portSecured = context.resources.getInteger(R.integer.port_secured)
        val allowSSL = context.resources.getBoolean(R.bool.allow_ssl)

        return ConnectionInfo(
            envName,
            host,
            port,
            streamHost,
            baseDomain,
            portSecured,
            allowSSL
        )
    }
}
