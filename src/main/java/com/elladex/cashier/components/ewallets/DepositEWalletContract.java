/*
 * Defines the three roles of the e-wallet deposit form. The view builds and reads field widgets.
 * The presenter turns a payment method's field descriptions into widgets and validation rules. The
 * provider supplies resource text, resource ids and dynamic values from the Android context. The
 * presenter's onCreate takes the concrete DepositEWalletView, not the View interface.
 */
package com.elladex.cashier.components.ewallets;

import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;
import com.elladex.models.detailedfield.DetailedFieldInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface DepositEWalletContract {
    interface View {
        /**
         * tag is the field's index in the payment method's field list minus one; the view gives a
         * top margin only when it is above zero.
         */
        void addEWalletField(DetailedFieldInfo detailedFieldInfo,ArrayList<ValidationRule> mobileValidationRules, int tag);
        void checkFormValidation();
        void onFieldsStartingBuild();
        void onFieldsFinishedBuild(boolean uiBuilt);
        HashMap<Object, String> getFieldsValues();
        Presenter getPresenter();
    }

    interface Presenter {
        void onCreate(DepositEWalletView eWalletView);

        void setViewModel(PaymentMethod paymentMethod);

        int getEwalletId();

        DepositEWalletViewModel getEwalletViewModel();

        double getMaxAmount();

        double getMinAmount();

        ArrayList<ValidationRule> getAmountValidationRules();

        String getDynamicParamValue(String value);

        String getEWalletsResourceText(String getTitleResourceId,HashMap<String, String> stringParams);
    }

    interface Provider {
        String getDynamicParamValue(String value);

        String getResourceText(String getTitleResourceId,String eWalletName,HashMap<String, String> stringParams);

        String getValidationResourceText(String resourceKey, HashMap<String, String> params);

        int getValidationResourceId(String resourceKey);
    }
}
