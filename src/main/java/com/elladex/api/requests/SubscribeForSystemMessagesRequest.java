/*
 * Subscribes to system messages; only the route is sent, with no data body.
 */
package com.elladex.api.requests;

public class SubscribeForSystemMessagesRequest extends ConnectorRequest {

    public SubscribeForSystemMessagesRequest() {
        super("v1/tradingApp/subscribeForSystemMessages");
    }
}
