/*
 * Abstract base for a document record. Gson fills its fields from the JSON keys named by each
 * @SerializedName, and the three nested enums turn JSON strings into constants. Subclasses such as
 * KYCExistingDocument add per-side detail. After parsing, only the status can be changed, through
 * its setter.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

public abstract class KYCDocument
{
    @SerializedName("class")
    protected DocumentClass mDocumentClass;
    @SerializedName("status")
    protected DocumentStatus mDocumentStatus;
    @SerializedName("twoSided")
    protected boolean mTwoSides;
    @SerializedName("daysToBlock")
    protected String mDaysToBlock;
    @SerializedName("uploadUrl")
    protected String mUploadUrl;
    @SerializedName("backUploadUrl")
    protected String mBackUploadUrl;

    /**
     * No-argument constructor that leaves every field at its default, so a document built in code
     * has a null class and status until they are set.
     */
    public KYCDocument()
    {

    }

    public DocumentClass getDocumentClass()
    {
        return mDocumentClass;
    }

    public void setDocumentStatus(DocumentStatus mDocumentStatus)
    {
        this.mDocumentStatus = mDocumentStatus;
    }

    public DocumentStatus getDocumentStatus()
    {
        return mDocumentStatus;
    }


    public boolean isTwoSides()
    {
        return mTwoSides;
    }

    public String getDaysToBlock()
    {
        return mDaysToBlock;
    }

    public String getUploadUrl()
    {
        return mUploadUrl;
    }

    public String getBackUploadUrl()
    {
        return mBackUploadUrl;
    }



    /**
     * Gson matches the JSON string against the annotated values; a string not listed here is read
     * as a null status rather than Unknown.
     */
    public enum DocumentStatus
    {
        @SerializedName("Pending")
        Pending,
        @SerializedName("Approved")
        Approved,
        @SerializedName("Declined")
        Declined,
        @SerializedName("NotRequired")
        NotRequired,
        @SerializedName("Missing")
        Missing,
        @SerializedName("Unknown")
        Unknown,
    }

    public enum DocumentClass
    {
        @SerializedName("Identification")
        Identification,
        @SerializedName("CreditCard")
        CreditCard,
        @SerializedName("ResidencyProof")
        ResidencyProof,
        @SerializedName("Other")
        Other,
    }

    public enum DocumentReason
    {
        Blurry,
        Expired,
        HiddenDetails,
        Partial,
        Side,
        Date,
        Nationality,
        Birth,
        WrongCard,
        Digits,
        Info,
        CardHolder,
        Small,
        Old,
        WrongName,
        Address,
        PartialAddress,
        IssueDate,
        Authority,
        HandWritten,
        Other,
        NA;
    }
}
