/*
 * Updates the rate-us status. The enum's getValue string, not its name, is what goes into "data"
 * as "status"; a null status throws NullPointerException in the constructor.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.enums.RateUsStatusEnum;

public class UpdateRateUsInfoRequest extends ConnectorRequest {

    private class LocalData {
        @SerializedName("status")
        private String status;
    }

    @SerializedName("data")
    private LocalData mData;

    public UpdateRateUsInfoRequest(final RateUsStatusEnum status) {
        super("v1/user/updateRateUsInfo");
        mData = new LocalData();
        mData.status = status.getValue();
    }
}
