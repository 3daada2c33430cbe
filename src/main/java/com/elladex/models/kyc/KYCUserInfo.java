/*
 * A user's overall status and the reason for it, each mapped by Gson from a JSON string onto one
 * of the nested enums.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

public class KYCUserInfo
{
    @SerializedName("status")
    private UserKYCStatus mStatus;
    @SerializedName("reason")
    private UserReason mReason;

    /**
     * Gson creates instances through this constructor before it sets the two fields.
     */
    public KYCUserInfo()
    {

    }

    public UserKYCStatus getStatus()
    {
        return mStatus;
    }
    
    public UserReason getReason()
    {
        return mReason;
    }

    /**
     * Gson matches the status string against the annotated values; a string not listed here yields
     * a null status, not NA.
     */
    public enum UserKYCStatus
    {
        @SerializedName("New")
        New,
        @SerializedName("Approved")
        Approved,
        @SerializedName("Pending")
        Pending,
        @SerializedName("Blocked")
        Blocked,
        @SerializedName("NA")
        NA,
    }

    /**
     * The same rule applies as for the status: an unlisted reason string is read as null, so
     * callers see null as well as NA.
     */
    public enum UserReason
    {
        @SerializedName("NoDepositWithdraw")
        NoDepositWithdraw,
        @SerializedName("Deposited")
        Deposited,
        @SerializedName("FullCompliance")
        FullCompliance,
        @SerializedName("ManagerDecision")
        ManagerDecision,
        @SerializedName("GracePeriod")
        GracePeriod,
        @SerializedName("MissingDocuments")
        MissingDocuments,
        @SerializedName("AML")
        AML,
        @SerializedName("RestrictedCountry")
        RestrictedCountry,
        @SerializedName("Underage")
        Underage,
        @SerializedName("NoAppropriatenessTest")
        NoAppropriatenessTest,
        @SerializedName("ChargeBack")
        ChargeBack,
        @SerializedName("Fraud")
        Fraud,
        @SerializedName("NeedToPassKnowledgeTest")
        NeedToPassKnowledgeTest,
        @SerializedName("Other")
        Other,
        @SerializedName("NA")
        NA;
    }
}
