/*
 * Wraps one Leaderboard object read from the "leaderboard" key and returns it unchanged.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Leaderboard;

public class LeaderboardResponseData implements IResponseData {

    @SerializedName("leaderboard")
    private Leaderboard mLeaderboard;

    public Leaderboard getLeaderboard() {
        return mLeaderboard;
    }

}
