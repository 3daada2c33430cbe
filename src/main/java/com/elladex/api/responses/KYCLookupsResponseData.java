package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.kyc.KYCLookupClass;

import java.util.ArrayList;

/**
 * Holds the KYC lookup classes from the "classes" key; the setter swaps in a whole new list, which
 * the getter then returns.
 */
public class KYCLookupsResponseData implements IResponseData {

    @SerializedName("classes")
    private ArrayList<KYCLookupClass> mLookupsClasses;

    public ArrayList<KYCLookupClass> getLookupsClasses() {
        return mLookupsClasses;
    }

    public void setLookupsClasses(ArrayList<KYCLookupClass> lookupsClasses) {
        this.mLookupsClasses = lookupsClasses;
    }
}
