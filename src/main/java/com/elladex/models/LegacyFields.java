/*
 * Holds a single name value read by Gson under the key "name".
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class LegacyFields {

    @SerializedName("name")
    private String mName;


    public String getName(){
        return mName;
    }
}
