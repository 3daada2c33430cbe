/*
 * Withdraws an amount using a payment method. The double amount and the PaymentMethodType go into
 * "data" as "amount" and "methodType", and the amount is not range-checked here.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PaymentMethodType;

public class WithdrawRequest extends ConnectorRequest {
    private class LocalData {
        @SerializedName("amount")
        private double mAmount;
        @SerializedName("methodType")
        private PaymentMethodType mMethodType;
    }

    @SerializedName("data")
    private LocalData mData;

    public WithdrawRequest(double amount, PaymentMethodType methodType) {
        super("v1/cashier/withdraw");
        mData = new LocalData();
        mData.mAmount = amount;
        mData.mMethodType = methodType;
    }
}
