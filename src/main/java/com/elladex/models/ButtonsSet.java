/*
 * Groups push buttons under a set id and name, all read by Gson, and lets a caller look up one
 * button by its id.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ButtonsSet {
    @SerializedName("pushButtonSetId")
    private String mId;

    @SerializedName("pushButtonSetName")
    private String mName;

    @SerializedName("pushButtons")
    private ArrayList<PushButton> mButtonsList;

    // region getters

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<PushButton> getButtonsList() {
        return mButtonsList;
    }

    public PushButton getButtonById(String id) {
        // Linear scan that returns the first button whose id equals the argument, or null when
        // none matches; mButtonsList must be non-null.
        for (PushButton button : mButtonsList) {
            if(button.getId().equals(id)){
                return button;
            }
        }
        return null;
    }

    // endregion
}
