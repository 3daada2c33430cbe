/*
 * Wraps a nullable listener, exposed as wrappedListener, alongside an optional second listener
 * that receives each completed response.
 */
package com.elladex.listeners

import com.elladex.api.responses.ConnectorResponse

class ConnectorCallListenerWrapper @JvmOverloads constructor(
    val wrappedListener: ConnectorCallListener?,
    private val also: ConnectorCallListener? = null
) : ConnectorCallListener {

    override fun onConnectorCallDone(response: ConnectorResponse) {
        also?.onConnectorCallDone(response)
    }
}
