/*
 * Base for the request classes: each subclass passes a fixed qualifier string to the constructor,
 * while the request id and ConnectorConfig context start null and are filled through their
 * setters. Gson writes them as requestId, qualifier and context beside any subclass fields.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.ConnectorConfig;

public abstract class ConnectorRequest {

    @SerializedName("requestId")
    private String mRequestId;

    @SerializedName("qualifier")
    private String mQualifier;

    @SerializedName("context")
    private ConnectorConfig mContext;

    protected ConnectorRequest(String qualifier) {
        mQualifier = qualifier;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getQualifier() {
        return mQualifier;
    }

    public ConnectorConfig getContext() {
        return mContext;
    }

    public void setContext(ConnectorConfig context) {
        mContext = context;
    }
}
