/*
 * Wraps the list of TraderData and an update string read by Gson.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Leaderboard {

    @SerializedName("updated")
    private String mUpdateTimeTemp;

    @SerializedName("traders")
    private ArrayList<TraderData> mTraders;

    public ArrayList<TraderData> getTraders(){
        // Creates an empty list on the first call when the JSON had none and keeps it, so later
        // calls return the same list.
        if(mTraders ==null){
            mTraders = new ArrayList<>();
        }
        return mTraders;
    }
}
