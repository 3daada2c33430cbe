/*
 * Collects four answers, net worth, annual income, work status and forex experience, each stored
 * as a key string through its setter. There are no getters, and Gson maps the fields to the JSON
 * names declared on each.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class FinancialInfo {

    @SerializedName("totalNetWorth")
    private String mNetWorth;

    @SerializedName("annualIncome")
    private String mAnnualIncome;

    @SerializedName("workStatus")
    private String mWorkStatus;

    @SerializedName("forexExperience")
    private String mForexExperience;

    public void setWorkStatus(String key) {
        this.mWorkStatus = key;
    }

    public void setAnnualIncome(String key) {
        this.mAnnualIncome = key;
    }

    public void setNetWorth(String key) {
        this.mNetWorth = key;
    }

    public void setForexExperience(String key) {
        this.mForexExperience = key;
    }
}
