/*
 * A stored document as read from JSON: the base fields plus an id, a status and reason for each
 * side, a last update time and a list of KYCResource uploads. UserKYCDocuments.updateDocuments
 * matches these documents by id and merges their resource lists. sortResources reorders that list
 * in place.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class KYCExistingDocument extends KYCDocument
{

    @SerializedName("id")
    private String mId;
    @SerializedName("lastUpdate")
    private Date mLastUpdate;
    @SerializedName("type")
    private String mType;
    @SerializedName("reason")
    private DocumentReason mReason;
    @SerializedName("frontStatus")
    private DocumentStatus mFrontStatus;
    @SerializedName("frontReason")
    private DocumentReason mFrontReason;
    @SerializedName("backStatus")
    private DocumentStatus mBackStatus;
    @SerializedName("backReason")
    private DocumentReason mBackReason;
    /**
     * Initialised empty, so a document whose JSON has no resources key still yields a list rather
     * than null; updateDocuments appends to the returned list directly.
     */
    @SerializedName("resources")
    private ArrayList<KYCResource>mResources = new ArrayList<>();
    @SerializedName("last4digits")
    private String mLastFourdigits;

    public KYCExistingDocument()
    {

    }

    public ArrayList<KYCResource> getResources()
    {
        return mResources;
    }

    public String getId()
    {
        return mId;
    }

    public String getType()
    {
        return mType;
    }

    public DocumentReason getReason()
    {
        return mReason;
    }

    public DocumentStatus getFrontStatus()
    {
        return mFrontStatus;
    }

    public DocumentReason getFrontReason()
    {
        return mFrontReason;
    }

    public DocumentStatus getBackStatus()
    {
        return mBackStatus;
    }

    public DocumentReason getBackReason()
    {
        return mBackReason;
    }

    public Date getLastUpdate()
    {
        return mLastUpdate;
    }

    public String getLastFourDigits() { return mLastFourdigits; }

    // Newest upload first
    public void sortResources()
    {
        // Every resource needs a non-null upload date here. Comparing time2 to time1 reverses the
        // natural order: with lhs at 100 ms and rhs at 200 ms the result is 1, so the 200 ms
        // upload comes first.
        Collections.sort(mResources, new Comparator<KYCResource>()
        {
            @Override
            public int compare(KYCResource lhs, KYCResource rhs)
            {
                long time1 = lhs.getUploadDate().getTime();
                long time2 = rhs.getUploadDate().getTime();
                return Long.compare(time2, time1);
            }
        });
    }
}
