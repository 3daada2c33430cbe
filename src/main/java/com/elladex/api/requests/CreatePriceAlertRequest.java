/*
 * Creates a price alert via v1/trading/createPriceAlert, sending the quote symbol, the market rate
 * at creation time and the rate to alert at, as data.symbol, creationMarketRate and alertRate.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

public class CreatePriceAlertRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	public CreatePriceAlertRequest(String quoteSymbol, double creationMarketRate, double alertRate) {
		super("v1/trading/createPriceAlert");
		mData.mSymbol = quoteSymbol;
		mData.mCreationMarketRate = creationMarketRate;
		mData.mAlertRate = alertRate;
	}

	private class LocalData {

		@SerializedName("symbol")
		private String mSymbol;

		@SerializedName("creationMarketRate")
		private double mCreationMarketRate;

		@SerializedName("alertRate")
		private double mAlertRate;
	}
}
