/*
 * Holds a single "token" string read by Gson. It lives in the internal package but implements the
 * shared IResponseData interface.
 */
package com.elladex.api.responses.internal;

import com.google.gson.annotations.SerializedName;
import com.elladex.api.responses.IResponseData;

public class HeartbeatResponseData implements IResponseData {
    @SerializedName("token") private String mToken;


    public String getToken() {
        return mToken;
    }
}
