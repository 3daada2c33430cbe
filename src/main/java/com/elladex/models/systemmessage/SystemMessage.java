/*
 * Base Gson model for system messages: JSON keys "type" and "id" fill the two fields that
 * subclasses inherit, and the setters allow building one in code.
 */
package com.elladex.models.systemmessage;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.SystemMessageType;

public class SystemMessage {

    @SerializedName("type")
    private SystemMessageType mType;

    @SerializedName("id")
    private String mId;

    public SystemMessageType getType() {
        // Gson leaves the field null when the key is missing or the value matches no constant, so
        // this maps null to Undefined and never returns null.
        return mType == null ? SystemMessageType.Undefined : mType;
    }

    public String getId() {
        return mId;
    }

    public void setType(SystemMessageType type) {
        this.mType = type;
    }

    public void setId(String id) {
        this.mId = id;
    }
}
