/*
 * Builds a v1/cashier/deposit request with the amount and payment account under "data", and keeps
 * a DepositRequestExtras beside it for the caller to read back. The extras wrap a string map of
 * e-wallet fields: setEWalletFieldsMap stores and normalizes it, and excludeAccountDetailsFields
 * then strips the names given to setExcludeFromAccountDetailsFieldsArray, so both setters must run
 * before that call.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PaymentAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepositRequest extends ConnectorRequest implements SecuredRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    /**
     * Transient, so Gson's default rules keep it out of the serialized request.
     */
    private transient DepositRequestExtras mDepositRequestExtras;

    public DepositRequest(double amount, PaymentAccount account, DepositRequestExtras depositRequestExtras) {
        super("v1/cashier/deposit");
        mData.mAmount = amount;
        mData.mAccount = account;
        mDepositRequestExtras = depositRequestExtras;
    }

    public DepositRequestExtras getmDepositRequestExtras() {
        return mDepositRequestExtras;
    }

    private class LocalData {
        @SerializedName("amount")
        private double mAmount;

        @SerializedName("account")
        private PaymentAccount mAccount;
    }


    public static class DepositRequestExtras {
        public static final String AMOUNT_KEY = "amount";
        public static final String COUNTRY_CODE = "countrycode";
        public static final String LANGUAGE_CODE = "languagecode";
        private static final String EXPIRATION_DATE = "expirationDate";
        private static final String EXPIRATION_MONTH = "expMonth";
        private static final String EXPIRATION_YEAR = "expYear";
        private static final String LOC_COUNTRY_CODE_KEY = "locCountryCode";
        private HashMap<String, String> mEWalletFieldsMap = new HashMap<>();
        //fields that exists only for transaction but not for account creation(not account detail)
        private List<String> mExcludeFromAccountDetailsFieldsArray = new ArrayList<>();

        public void setEWalletFieldsMap(HashMap<String, String> EWalletFieldsMap) {
            // Keeps the caller's map itself rather than a copy, so the edits below also change
            // that map.
            this.mEWalletFieldsMap = EWalletFieldsMap;

            // The country code stays under countrycode and is also copied to locCountryCode.
            if (EWalletFieldsMap.containsKey(COUNTRY_CODE)) {
                mEWalletFieldsMap.put(LOC_COUNTRY_CODE_KEY, mEWalletFieldsMap.get(COUNTRY_CODE));

            }

            // Example: "3/25" becomes expMonth "03" and expYear "2025", and expirationDate is
            // removed; "12/2030" passes unpadded, and a value with no slash throws when index 1 of
            // the split is read.
            if (mEWalletFieldsMap.containsKey(EXPIRATION_DATE)) {
                String expirationDate = mEWalletFieldsMap.get(EXPIRATION_DATE);
                mEWalletFieldsMap.remove(EXPIRATION_DATE);
                String expMonth = expirationDate.split("/")[0];
                String expYear = expirationDate.split("/")[1];
                mEWalletFieldsMap.put(EXPIRATION_MONTH, expMonth.length() < 2 ? "0" + expMonth : expMonth);
                mEWalletFieldsMap.put(EXPIRATION_YEAR, expYear.length() < 4 ? "20" + expYear : expYear);
            }
        }

        /**
         * Removes each listed name from the current map in place, ignoring names it lacks; a map
         * set afterwards is not filtered.
         */
        public void excludeAccountDetailsFields() {
            for (String field : mExcludeFromAccountDetailsFieldsArray){
                mEWalletFieldsMap.remove(field);
            }
        }

        /**
         * Set this list in case that some fields should be removed from account creation(accountDetails)
         * @param excludeFromAccountDetailsArray
         */
        public void setExcludeFromAccountDetailsFieldsArray(List<String> excludeFromAccountDetailsArray) {
            mExcludeFromAccountDetailsFieldsArray = excludeFromAccountDetailsArray;
        }

        public HashMap<String, String> getEWalletFieldsMap() {
            return mEWalletFieldsMap;
        }
    }
}
