/*
 * Ends the cashier transactions subscription; it has no data body and is marked SecuredRequest.
 */
package com.elladex.api.requests;

public class UnSubscribeForTransactions extends ConnectorRequest implements SecuredRequest {

    public UnSubscribeForTransactions() {
        super("v1/cashier/unsubscribeForTransactions");
    }

}
