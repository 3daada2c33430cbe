/*
 * Data-less request for v1/cashier/getLastTransaction, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetLastTransactionRequest extends ConnectorRequest
{

    public GetLastTransactionRequest()
    {
        super("v1/cashier/getLastTransaction");
    }
}
