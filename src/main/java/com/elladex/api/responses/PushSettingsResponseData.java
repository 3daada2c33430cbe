/*
 * Holds the push settings list that Gson reads from the "pushSettings" key. The getter hands back
 * that same list instance without copying it.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.PushSetting;

import java.util.ArrayList;

public class PushSettingsResponseData implements IResponseData {
    @SerializedName("pushSettings")private ArrayList<PushSetting> mPushSettings;

    public ArrayList<PushSetting> getPushSettings() {
        return mPushSettings;
    }
}
