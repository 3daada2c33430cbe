/*
 * Holds one field description read from JSON through Gson, with each member bound to the key named
 * in its SerializedName annotation and exposed through a getter only. Fields left out of the JSON
 * keep their initializers: type stays TEXT, isOptional and isHidden stay false, and the rule list
 * and selection map start empty rather than null. The two collection getters hand back the stored
 * objects themselves, so a caller that adds or removes entries changes this instance.
 */
package com.elladex.models.detailedfield;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.ErrorValidationRule;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DetailedFieldInfo
{
    @SerializedName("titleResourceId")
    private String titleResourceId;
    @SerializedName("fieldKey")
    private String fieldKey;
    @SerializedName("excludeFromAccountDetails")
    private boolean excludeFromAccountDetails;
    @SerializedName("type")
    private DetailedFieldType type = DetailedFieldType.TEXT;
    @SerializedName("initValue")
    private String initValue;
    @SerializedName("placeHolderId")
    private String placeHolderId;
    @SerializedName("isOptional")
    private boolean isOptional = false;
    @SerializedName("isHidden")
    private boolean isHidden = false;
    @SerializedName("postfix")
    private String postfix;
    @SerializedName("prefix")
    private String prefix;
    @SerializedName("additionalData")
    private String additionalData;

    /**
     * The JSON key is validationRules, not the field name; rules keep the order they had in the
     * JSON array.
     */
    @SerializedName("validationRules")
    private ArrayList<ErrorValidationRule> mErrorValidationRules = new ArrayList<>();
    /**
     * LinkedHashMap keeps entries in the order Gson inserts them, so options come back in their
     * JSON order.
     */
    @SerializedName("selectionData")
    private LinkedHashMap<String, String> mSelectionData = new LinkedHashMap<>();

    public String getTitleResourceId()
    {
        return titleResourceId;
    }

    public String getFieldKey()
    {
        return fieldKey;
    }

    public boolean isExcludeFromAccountDetails()
    {
        return excludeFromAccountDetails;
    }

    public DetailedFieldType getType()
    {
        return type;
    }

    public String getInitValue()
    {
        return initValue;
    }

    public String getPlaceHolderId()
    {
        return placeHolderId;
    }

    public boolean isOptional()
    {
        return isOptional;
    }

    public boolean isHidden()
    {
        return isHidden;
    }

    public String getPostfix()
    {
        return postfix;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getAdditionalData()
    {
        return additionalData;
    }

    public ArrayList<ErrorValidationRule> getErrorValidationRules() {
        return mErrorValidationRules;
    }

    public LinkedHashMap<String, String> getSelectionData() {
        return mSelectionData;
    }
}
