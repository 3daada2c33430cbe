/*
 * Stores a network type and speed string; there are no getters, and Gson maps the fields to the
 * networkType and networkSpeed keys.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class Connection {
    @SerializedName("networkType")
    private String mType;

    @SerializedName("networkSpeed")
    private String mSpeed;

    public Connection(String type, String speedType) {
        mType = type;
        mSpeed = speedType;
    }
}
