/*
 * Sends v1/trading/closeAllPositions the losing and winning flags and an Order under "data";
 * getOrder returns that same Order reference, so the caller can reach it after the request is
 * built.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Order;

public class CloseAllPositionsRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	public CloseAllPositionsRequest(boolean losing, boolean winning, Order order) {
		super("v1/trading/closeAllPositions");
		mData.mLosing = losing;
		mData.mWinning = winning;
		mData.mOrder = order;
	}

	public Order getOrder() {

		return mData.mOrder;
	}

	private class LocalData {
		@SerializedName("losing")
		private boolean mLosing;

		@SerializedName("winning")
		private boolean mWinning;

		@SerializedName("order")
		private Order mOrder;
	}
}
