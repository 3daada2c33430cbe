/*
 * Holds four LookupInfo lists, for work status, annual income, total net worth and forex
 * experience, each read from its own JSON key and returned as stored.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.LookupInfo;

import java.util.ArrayList;

public class FinancialInfoLookupsResponseData implements IResponseData {

    @SerializedName("workStatus")
    private ArrayList<LookupInfo> mWorkStatusLookups;

    @SerializedName("annualIncome")
    private ArrayList<LookupInfo> mAnnualIncomeLookups;

    @SerializedName("totalNetWorth")
    private ArrayList<LookupInfo> mTotalNetWorthLookups;

    @SerializedName("forexExperience")
    private ArrayList<LookupInfo> mForexExperienceLookups;

    public ArrayList<LookupInfo> getWorkStatusLookups() {
        return mWorkStatusLookups;
    }

    public ArrayList<LookupInfo> getAnnualIncomeLookups() {
        return mAnnualIncomeLookups;
    }

    public ArrayList<LookupInfo> getTotalNetWorthLookups() {
        return mTotalNetWorthLookups;
    }

    public ArrayList<LookupInfo> getForexExperienceLookups() {
        return mForexExperienceLookups;
    }
}
