/*
 * Carries a push-opened report for Gson: the push payload JSON object is kept as given under
 * "payload", next to the "hardwareId" string.
 */
package com.elladex.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ReportPushOpenedEventParams extends ReportClientEventParams {

    @SerializedName("payload")
    private JsonObject mPayload;

    @SerializedName("hardwareId")
    private String mHwId;

    public ReportPushOpenedEventParams(JsonObject payLoad, String hwId) {
        mPayload = payLoad;
        mHwId = hwId;
    }
}
