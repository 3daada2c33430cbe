/*
 * Asks for the user's tournament rank on one board. The constructor stores the board id in a
 * holder that Gson writes as "id" inside "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetUserRankRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("id")
        private String mId;

    }

    @SerializedName("data")
    private LocalData mData;

    public GetUserRankRequest(String boardId){
        super("v1/tournament/getUserRank");
        mData = new LocalData();
        mData.mId = boardId;
    }

}
