/*
 * Request for v1/cashier/cancelPendingWithdrawals with no data, marked with the SecuredRequest
 * interface.
 */
package com.elladex.api.requests;

public class CancelWithdrawalRequest extends ConnectorRequest implements SecuredRequest
{

    public CancelWithdrawalRequest()
    {
        super("v1/cashier/cancelPendingWithdrawals");
    }


}
