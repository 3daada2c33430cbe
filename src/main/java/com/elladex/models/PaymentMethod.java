/*
 * Describes one payment method read from JSON through Gson: its id, type, display name, detailed
 * field descriptions and legacy fields. Two methods count as equal when their types match,
 * whatever their ids or names.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.detailedfield.DetailedFieldInfo;
import com.elladex.models.enums.CreditCardType;
import com.elladex.models.enums.PaymentMethodType;

import java.util.ArrayList;

public class PaymentMethod {

    @SerializedName("id")
    private String mId;

    @SerializedName("type")
    private PaymentMethodType mType;

    @SerializedName("name")
    private String mPaymentName;

    @SerializedName("detailedFieldsInfo")
    private ArrayList<DetailedFieldInfo> detailedFieldsInfoArray;

    public String getId() {
        return mId;
    }

    public String getPaymentName() {
        return mPaymentName;
    }

    public void setPaymentName(String paymentName) {
        mPaymentName = paymentName;
    }

    /**
     * Recomputes the card type from the payment name on every call. If fromString throws, the
     * previously stored value is returned, which is NotSupported until a parse succeeds.
     */
    public CreditCardType getCreditCardType() {
        try {
            mCreditCardType = CreditCardType.fromString(mPaymentName);
        } catch (Exception e) {
        }
        return mCreditCardType;
    }

    private CreditCardType mCreditCardType = CreditCardType.NotSupported;

    public PaymentMethodType getType() {
        return mType;
    }

    @SerializedName("legacyFields")
    private LegacyFields mLegacyFields;
    /**
     * Lazily creates an empty LegacyFields when the JSON had none, so callers always receive an
     * object.
     */
    public LegacyFields getLegacyFields() {
        if (mLegacyFields == null) {
            mLegacyFields = new LegacyFields();
        }
        return mLegacyFields;
    }

    public PaymentMethod() {

    }

    @Override
    public boolean equals(Object another) {
        return another instanceof PaymentMethod && mType == ((PaymentMethod) another).mType;
    }

    /**
     * Hashes only the type, matching equals so equal methods share a hash code; a null type hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return mType == null ? 0 : mType.hashCode();
    }

    public ArrayList<DetailedFieldInfo> getDetailedFieldsInfoArray() {
        return detailedFieldsInfoArray;
    }

}
