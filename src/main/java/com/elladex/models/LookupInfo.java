package com.elladex.models;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of a financial info lookup list: the key sent back in FinancialInfo and the text
 * shown for it.
 */
public class LookupInfo {

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;
}
