/*
 * Holds the button sets read from the "pushButtons" key and adds a lookup by id.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.ButtonsSet;

import java.util.ArrayList;

public class PushButtonsSetsResponseData implements IResponseData{
    @SerializedName("pushButtons")private ArrayList<ButtonsSet> mButtonsSets;
    
    public ArrayList<ButtonsSet> getButtonsSets(){
        return mButtonsSets;
    }
    
    /**
     * Scans the sets in list order and returns the first one whose getId() equals id, or null when
     * none matches. The list must already be filled.
     */
    public ButtonsSet getSetById(String id){
        for (ButtonsSet set : mButtonsSets) {
            if(set.getId().equals(id)){
                return set;
            }
        }
        return null;
    }
}
