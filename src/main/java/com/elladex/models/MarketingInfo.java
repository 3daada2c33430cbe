/*
 * Records a form type, a registration source and a promo code. The promo code has no getter and
 * reaches JSON only through its serialized name.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.FormType;
import com.elladex.models.enums.RegistrationSource;

public class MarketingInfo {

    @SerializedName("formType")
    private FormType mFormType;

    @SerializedName("registrationSource")
    private RegistrationSource mRegistrationSource;

    @SerializedName("promoCode")
    private String mPromoCode;

    public MarketingInfo(FormType formType, RegistrationSource source) {
        // Delegates with an empty promo code, so the field holds "" rather than null when no code
        // is given.
        this(formType, source, "");
    }

    public MarketingInfo(FormType formType, RegistrationSource source, String promoCode) {
        mFormType = formType;
        mRegistrationSource = source;
        this.mPromoCode = promoCode;
    }

    public FormType getFormType() { return mFormType; }

    public RegistrationSource getRegistrationSource() { return mRegistrationSource; }
}
