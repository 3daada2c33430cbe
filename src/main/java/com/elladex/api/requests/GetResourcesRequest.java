/*
 * Builds the body for the content getResources call. The constructor passes the route string to
 * ConnectorRequest, then copies domain, resource, flexilinkSource and locale into a nested holder
 * that Gson writes under the "data" key.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetResourcesRequest extends ConnectorRequest {
    /**
     * Holder whose field names map to JSON keys through SerializedName; only the outer constructor
     * fills it.
     */
    private class LocalData {

        @SerializedName("domain")
        private String mDomain;
        @SerializedName("resource")
        private String mResource;
        @SerializedName("flexilinkSource")
        private String mFlexilinkSource;
        @SerializedName("locale")
        private String mLocale;

    }

    @SerializedName("data")
    private LocalData mData;

    public GetResourcesRequest(String domain, String resource, String flexilinkSource, String locale) {
        super("v1/content/getResources");
        mData = new LocalData();
        mData.mDomain = domain;
        mData.mResource = resource;
        mData.mFlexilinkSource = flexilinkSource;
        mData.mLocale = locale;
    }
}
