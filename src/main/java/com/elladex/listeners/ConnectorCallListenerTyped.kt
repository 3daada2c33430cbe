/*
 * Callback typed to a response-data class, receiving parsed data and a ConnectorError.
 */
package com.elladex.listeners

import com.elladex.api.ConnectorError
import com.elladex.api.responses.IResponseData

interface ConnectorCallListenerTyped<T : IResponseData> {

    fun onConnectorCallDone(response: T, error: ConnectorError)
}
