/*
 * Subscribes to cashier transactions; it has no data body and is marked SecuredRequest.
 */
package com.elladex.api.requests;

public class SubscribeForTransactions extends ConnectorRequest implements SecuredRequest {

    public SubscribeForTransactions() {
        super("v1/cashier/subscribeForTransactions");
    }

}
