/*
 * Asks v1/cashier/getPaymentMethods for a country's methods via data.countryCode; the constructor
 * sets only the country code, so methodType keeps its default null.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PaymentMethodType;

public class GetPaymentMethodsRequest extends ConnectorRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();
	
	public GetPaymentMethodsRequest(String countryCode) {
		super("v1/cashier/getPaymentMethods");
		mData.mCountryCode = countryCode;
	}

	private class LocalData {
		@SerializedName("countryCode")
		private String mCountryCode;

		@SerializedName("methodType")
		private PaymentMethodType mMethodType;
	}
}
