/*
 * Asks v1/tournament/getLeaderboard for a leaderboard by id; the count sent is always 10, since
 * only the constructor sets it and no setter exists.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class GetLeaderboardRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public GetLeaderboardRequest(String id) {
        super("v1/tournament/getLeaderboard");
        mData.mId = id;
        mData.mCount = 10;
    }

    private class LocalData {
        @SerializedName("id")
        private String mId;
        @SerializedName("count")
        private int mCount;
    }
}
