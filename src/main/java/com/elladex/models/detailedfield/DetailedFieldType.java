/*
 * Maps the JSON strings text, singleChoice, digits, label and plain_text to five constants for
 * Gson; TEXT is the default type in DetailedFieldInfo.
 */
package com.elladex.models.detailedfield;

import com.google.gson.annotations.SerializedName;

public enum  DetailedFieldType
{
    @SerializedName("text") TEXT,
    @SerializedName("singleChoice") SINGLE_CHOICE,
    @SerializedName("digits") DIGITS,
    @SerializedName("label") LABEL,
    @SerializedName("plain_text") PLAIN_TEXT
}
