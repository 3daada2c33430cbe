/*
 * Returns the position object sent under "position", or null if absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Position;

public class OpenPositionResponseData implements IResponseData{

    @SerializedName("position")
    private Position mPosition;

    public Position getPosition() {
        return mPosition;
    }

}
