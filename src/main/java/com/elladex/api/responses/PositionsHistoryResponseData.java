/*
 * Holds the positions list that Gson reads from the "positions" key. The getter returns null when
 * that key is absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Position;

import java.util.ArrayList;

public class PositionsHistoryResponseData implements IResponseData {
    @SerializedName("positions") private ArrayList<Position> mPositions;

    public ArrayList<Position> getPositions() {
        return mPositions;
    }
}
