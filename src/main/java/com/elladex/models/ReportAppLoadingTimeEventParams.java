/*
 * Carries one app-loading timing event for Gson, putting the timing kind under "name", the
 * duration under "time" and the connection under "connection".
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.AppLoadingTrackType;

public class ReportAppLoadingTimeEventParams extends ReportClientEventParams {

    @SerializedName("name")
    private AppLoadingTrackType mTimeType;

    @SerializedName("time")
    private String mTime;

    @SerializedName("connection")
    private Connection mConnection;

    public ReportAppLoadingTimeEventParams(AppLoadingTrackType timeType, double time, Connection connection) {
        // The duration is stored as text, so 1.5 becomes "1.5".
        this.mTime = String.valueOf(time);
        this.mTimeType = timeType;
        this.mConnection = connection;
    }
}
