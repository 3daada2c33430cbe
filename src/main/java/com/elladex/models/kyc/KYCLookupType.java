/*
 * One code-to-name pair, filled by Gson from the type and typeName keys; UserKYCLookups puts each
 * pair into a forward map and a reversed one.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

public class KYCLookupType
{
    @SerializedName("type")
    private String mType;
    @SerializedName("typeName")
    private String mTypeName;

    public KYCLookupType()
    {}

    public String getType()
    {
        return mType;
    }

    public String getTypeName()
    {
        return mTypeName;
    }

    public void setTypeName(String type)
    {
        mTypeName = type;
    }

    public void setType(String type)
    {
        mType = type;
    }
}
