/*
 * Describes one validation rule read by Gson: a type from the nested enum, whose constants map to
 * JSON strings such as "minValue", a value kept as text, a resource id that can be replaced, and a
 * map of extra string parameters.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ErrorValidationRule {
    public enum ErrorValidationType {
        @SerializedName("regex")
        REGEX,
        @SerializedName("minValue")
        MIN_VALUE,
        @SerializedName("maxValue")
        MAX_VALUE,
        @SerializedName("minCharacters")
        MIN_CHARACTERS,
        @SerializedName("maxCharacters")
        MAX_CHARACTERS
    }

    @SerializedName("type")
    private ErrorValidationType mType;

    @SerializedName("value")
    private String mValue;

    @SerializedName("resourceId")
    private String mResourceId;

    /**
     * Starts as an empty map, so a rule whose JSON has no params key still returns a map from
     * getParams.
     */
    @SerializedName("params")
    private HashMap<String, String> mParams = new HashMap<>();

    public ErrorValidationType getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        this.mResourceId = resourceId;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
