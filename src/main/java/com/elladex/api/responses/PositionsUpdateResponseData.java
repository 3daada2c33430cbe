/*
 * Groups what Gson reads from one update response: positions and orders, both as string-keyed maps
 * of Position, plus an execution report list and a map of price alerts.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.ExecutionItem;
import com.elladex.models.Position;
import com.elladex.models.PriceAlert;

import java.util.ArrayList;
import java.util.HashMap;

public class PositionsUpdateResponseData  implements IResponseData{

    @SerializedName("positions") private HashMap<String, Position> mPositions;
    @SerializedName("orders") private HashMap<String, Position> mOrders;
    @SerializedName("executionReport") private ArrayList<ExecutionItem> mReport;
    /**
     * Price alerts are read from a key literally named "0", so changing that annotation value
     * changes which part of the response fills this map.
     */
    @SerializedName("0") private HashMap<String, PriceAlert> mPriceAlerts;

    public HashMap<String, Position> getPositions() {
        return mPositions;
    }

    public HashMap<String, Position> getOrders() {
        return mOrders;
    }

    public ArrayList<ExecutionItem> getExecutionReport() {
        return mReport;
    }

    public HashMap<String, PriceAlert> getPriceAlerts() {
        return mPriceAlerts;
    }
}
