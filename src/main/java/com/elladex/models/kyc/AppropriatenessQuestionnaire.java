/*
 * Holds four Gson-mapped fields read from JSON; the string array held in mDaysToBlock is filled
 * from the key ATFields.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

public class AppropriatenessQuestionnaire
{
    @SerializedName("ATFields")
    protected String[] mDaysToBlock;
    @SerializedName("twoSided")
    protected boolean mTwoSides;
    @SerializedName("uploadUrl")
    protected String mUploadUrl;
    @SerializedName("backUploadUrl")
    protected String mBackUploadUrl;
}
