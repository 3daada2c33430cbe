/*
 * Request for v1/user/approveRiskStatement whose "data" member serializes as an empty object,
 * since LocalData declares no fields.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class ApproveRiskStatementRequest extends ConnectorRequest {
    @SerializedName("data")
    private LocalData mData = new LocalData();

    public ApproveRiskStatementRequest() {
        super("v1/user/approveRiskStatement");
    }

    private class LocalData {
    }
}
