/*
 * Holds the list of payment methods that Gson reads from the "paymentMethods" key. The getter
 * returns null when that key is absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodsResponseData implements IResponseData {
    @SerializedName("paymentMethods")private ArrayList<PaymentMethod> mPaymentMethods;

    public ArrayList<PaymentMethod> getPaymentMethods(){
        return mPaymentMethods;
    }
}
