/*
 * Holds the system messages that Gson reads from the "messages" key.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.systemmessage.SystemMessage;

import java.util.ArrayList;

public class SystemMessagesResponseData implements IResponseData{
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null when the key
     * is absent.
     */
    @SerializedName("messages") private ArrayList<SystemMessage> mMessages = new ArrayList<>();

    public ArrayList<SystemMessage> getMessages() {
        return mMessages;
    }
}
