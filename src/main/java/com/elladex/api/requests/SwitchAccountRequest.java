/*
 * Switches the active account for a device. The account GUID is sent under the "token" key, and
 * the hardware id under "hardwareId".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class SwitchAccountRequest extends ConnectorRequest {
    private class LocalData {
        @SerializedName("token")
        private String mAccountGUID;
        @SerializedName("hardwareId")
        private String mHwId;
    }

    @SerializedName("data")
    private LocalData mData;

    /**
     * Delegates to the two-argument constructor with an empty string as the account GUID.
     */
    public SwitchAccountRequest(String hwId) {
        this("", hwId);
    }

    public SwitchAccountRequest(String accountGUID, String hwId) {
        super("v1/auth/switchAccount");
        mData = new LocalData();
        mData.mAccountGUID = accountGUID;
        mData.mHwId = hwId;
    }

}
