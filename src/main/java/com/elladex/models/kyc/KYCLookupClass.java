/*
 * Gson-mapped entry that pairs a class code and display name with a list of KYCLookupType entries,
 * the same list type that the UserKYCLookups setters take.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KYCLookupClass
{
    @SerializedName("class")
    private String mClass;
    @SerializedName("className")
    private String mClassName;
    @SerializedName("types")
    private ArrayList<KYCLookupType> mLookupType;

    public String getKYCClass()
    {
        return mClass;
    }

    public String getKYCClassName()
    {
        return mClassName;
    }

    /**
     * Null when the JSON has no types key, since the field has no initializer.
     */
    public ArrayList<KYCLookupType> getLookupType()
    {
        return mLookupType;
    }

    public void setKYCClass(String KYCclass)
    {
        mClass = KYCclass;
    }

    public void setKYCClassName(String className)
    {
        mClassName = className;
    }

    public void setLookupType(ArrayList<KYCLookupType> lookupType)
    {
        mLookupType = lookupType;
    }
}
