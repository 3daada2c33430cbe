/*
 * Holds one PaymentTransaction read from the "transaction" key, the same key and type the withdraw
 * response uses.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PaymentTransaction;

public class TransactionUpdateResponseData implements IResponseData{
    @SerializedName("transaction")private PaymentTransaction mTransaction;

    public PaymentTransaction getTransaction() {
        return mTransaction;
    }
}
