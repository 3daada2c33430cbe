/*
 * Holds one payment transaction from the "transaction" key, which the getter returns, null if
 * missing.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PaymentTransaction;

public class LastTransactionResponseData implements IResponseData{

    @SerializedName("transaction")
    private PaymentTransaction mTransaction;

    public PaymentTransaction getTransaction() {
        return mTransaction;
    }

}
