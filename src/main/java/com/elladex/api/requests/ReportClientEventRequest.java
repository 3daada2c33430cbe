/*
 * Reports a marketing client event. Each of the four constructors picks a different
 * ReportClientEventParams subclass, based on its argument list, and stores it beside the given
 * event type in the "data" holder. The event type is taken as given: nothing here checks that it
 * matches the params class chosen.
 */
package com.elladex.api.requests;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.elladex.models.Connection;
import com.elladex.models.ReportAppLoadingTimeEventParams;
import com.elladex.models.ReportClientEventParams;
import com.elladex.models.ReportPositionOpenedEventParams;
import com.elladex.models.ReportPushOpenedEventParams;
import com.elladex.models.ReportRateUsClientParams;
import com.elladex.models.enums.AppLoadingTrackType;
import com.elladex.models.enums.ClientEventType;
import com.elladex.models.enums.PositionSource;

public class ReportClientEventRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("type")
        private ClientEventType mClientEventType;
        @SerializedName("params")
        private ReportClientEventParams mReportClientEventParams;

    }

    @SerializedName("data")
    private LocalData mData;

    /**
     * Position-opened params, built from a name, a position source and a position id.
     */
    public ReportClientEventRequest(ClientEventType clientEventType, String name, PositionSource source, String posId) {
        super("v1/marketing/reportClientEvent");
        mData = new LocalData();
        mData.mReportClientEventParams = new ReportPositionOpenedEventParams(name, source, posId);
        mData.mClientEventType = clientEventType;
    }

    /**
     * Push-opened params, built from the push's JSON payload and a source string.
     */
    public ReportClientEventRequest(ClientEventType clientEventType, JsonObject data, String source) {
        super("v1/marketing/reportClientEvent");
        mData = new LocalData();
        mData.mReportClientEventParams = new ReportPushOpenedEventParams(data, source);
        mData.mClientEventType = clientEventType;
    }

    /**
     * App-loading-time params, built from the track type, the delay as a double and the
     * connection.
     */
    public ReportClientEventRequest(ClientEventType clientEventType, AppLoadingTrackType trackType, double delay, Connection connection) {
        super("v1/marketing/reportClientEvent");
        mData = new LocalData();
        mData.mReportClientEventParams = new ReportAppLoadingTimeEventParams(trackType, delay, connection);
        mData.mClientEventType = clientEventType;
    }

    /**
     * Rate-us params, built from a rate string and the feedback text.
     */
    public ReportClientEventRequest(ClientEventType clientEventType, String rate, String feedback) {
        super("v1/marketing/reportClientEvent");
        mData = new LocalData();
        mData.mReportClientEventParams = new ReportRateUsClientParams(rate,feedback);
        mData.mClientEventType = clientEventType;
    }
}
