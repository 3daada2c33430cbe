/*
 * Session heartbeat request that passes only its path and adds no fields.
 */
package com.elladex.api.requests.internal;

import com.elladex.api.requests.ConnectorRequest;

public class HeartbeatRequest extends ConnectorRequest {

    public HeartbeatRequest() {
        super("v1/session/heartbeat");
    }

}
