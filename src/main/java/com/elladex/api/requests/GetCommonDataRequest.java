/*
 * Fetches common content from v1/content/getCommonData, naming a domain and a collection inside
 * "data"; both strings are stored without checks.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetCommonDataRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData data = new LocalData();

    public GetCommonDataRequest(String domain, String collection) {
        super("v1/content/getCommonData");
        data.domain = domain;
        data.collection = collection;
    }

    private class LocalData {
        @SerializedName("domain")
        private String domain;
        @SerializedName("collection")
        private String collection;
    }
}
