/*
 * Closes one position by GUID through v1/trading/closePosition, with an Order alongside under
 * "data"; both getters return the values the constructor stored, unchanged.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Order;

public class ClosePositionRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	public ClosePositionRequest(String positionGUID, Order order) {
		super("v1/trading/closePosition");
		mData.mPositionGUID = positionGUID;
		mData.mOrder = order;
	}

	public String getPositionGUID() {
		return mData.mPositionGUID;
	}

	public Order getOrder() {
		return mData.mOrder;
	}

	private class LocalData {
		@SerializedName("positionGUID")
		private String mPositionGUID;

		@SerializedName("order")
		private Order mOrder;
	}
}
