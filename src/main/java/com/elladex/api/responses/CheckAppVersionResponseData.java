/*
 * Result of a version check: a status string and a flag for showing what's new, which is false
 * when absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;

public class CheckAppVersionResponseData implements IResponseData {

    @SerializedName("showWhatsNew")
    private boolean mShowWhatsNew;

    @SerializedName("status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }

    public boolean getShowWhatsNew() {
        return mShowWhatsNew;
    }
}
