/*
 * Envelope for a connector reply, holding a qualifier for the message type, the payload, the id of
 * the request it answers and an error. Setters let code build or adjust a response after reading
 * it.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.ConnectorError;
import com.elladex.api.ConnectorMessageTypeEnum;

public class ConnectorResponse {

    @SerializedName("qualifier")
    private ConnectorMessageTypeEnum mQualifier;

    /**
     * Typed as the IResponseData interface, which Gson cannot instantiate by itself; a concrete
     * object must come from a custom type adapter or from setData.
     */
    @SerializedName("data")
    private IResponseData mData;

    /**
     * Primitive, so 0 when the key is missing.
     */
    @SerializedName("requestId")
    private long mRequestId;

    @SerializedName("error")
    private ConnectorError mError;

    public long getRequestId() {
        return mRequestId;
    }

    public void setRequestId(long requestId) {
        this.mRequestId = requestId;
    }

    public ConnectorMessageTypeEnum getQualifier() {
        return mQualifier;
    }

    public void setQualifier(ConnectorMessageTypeEnum qualifier) {
        this.mQualifier = qualifier;
    }

    public IResponseData getData() {
        return mData;
    }

    public void setData(IResponseData data) {
        this.mData = data;
    }

    public ConnectorError getError() {
        return mError;
    }

    public void setError(ConnectorError mError) {
        this.mError = mError;
    }
}
