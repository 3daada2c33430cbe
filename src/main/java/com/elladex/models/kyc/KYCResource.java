/*
 * One uploaded file of a document, read by Gson: its id, upload date, links, file type and scanned
 * side. KYCExistingDocument sorts these by upload date. UserKYCDocuments uses the side to keep the
 * opposite side's file when it replaces a document.
 */
package com.elladex.models.kyc;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class KYCResource
{
    @SerializedName("id")
    private String mId;
    @SerializedName("uploadDate")
    private Date mUploadDate;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("thumbnailUrl")
    private String mThumbnailUrl;
    @SerializedName("fileType")
    private String mFileType;
    @SerializedName("side")
    private ResourceScanSide mSide;

    public KYCResource()
    {

    }

    public String getId()
    {
        return mId;
    }

    public Date getUploadDate()
    {
        return mUploadDate;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public String getThumbnailUrl()
    {
        return mThumbnailUrl;
    }

    public String getFileType()
    {
        return mFileType;
    }

    public ResourceScanSide getSide()
    {
        return mSide;
    }

    /**
     * The constants are unannotated, so JSON values must equal Front or Back exactly.
     */
    public enum ResourceScanSide
    {
        Front,
        Back
    }
}
