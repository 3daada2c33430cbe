package com.elladex.listeners;

import com.elladex.api.responses.ConnectorResponse;

/**
 * Listener for connector call results.
 */

public interface ConnectorCallListener {
    /**
     * Called when a connector call finishes, with its response data.
     */
    void onConnectorCallDone(ConnectorResponse responseData);
}
