/*
 * Saves push notification settings for one device. The hardware id and the list of PushSetting go
 * through the holder's constructor into "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PushSetting;

import java.util.ArrayList;

public class SetPushSettingsRequest extends ConnectorRequest {
    private class LocalData {

        public LocalData(String hardwareId, ArrayList<PushSetting> pushSettings) {
            mHardwareId = hardwareId;
            // Stores the list reference itself, not a copy, so edits to the list before
            // serialization change what is sent.
            mPushSettings = pushSettings;
        }

        @SerializedName("hardwareId")
        private String mHardwareId;
        @SerializedName("pushSettings")
        private ArrayList<PushSetting> mPushSettings;
    }

    @SerializedName("data")
    private LocalData mData;

    public SetPushSettingsRequest(String hardwareId, ArrayList<PushSetting> pushSettings) {
        super("v1/tradingApp/setPushSettings");
        mData = new LocalData(hardwareId, pushSettings);
    }
}
