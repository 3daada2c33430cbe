/*
 * Carries the parameters of a position-opened report for Gson, mapping the position id, its source
 * kind and the source's id to the JSON keys "id", "source" and "sourceId".
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PositionSource;

public class ReportPositionOpenedEventParams extends ReportClientEventParams {

    @SerializedName("id")
    private String mId;

    @SerializedName("sourceId")
    private String mSourceId;

    @SerializedName("source")
    private PositionSource mPositionSource;

    public ReportPositionOpenedEventParams(String id, PositionSource source, String sourceId) {
        mId = id;
        mPositionSource = source;
        mSourceId = sourceId;
    }
}
