/*
 * Requests payment accounts through v1/cashier/getPaymentAccounts with an optional method type;
 * the no-argument constructor delegates with null, leaving data.methodType unset.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.PaymentMethodType;

public class GetPaymentAccountsRequest extends ConnectorRequest implements SecuredRequest {

	@SerializedName("data")
	private LocalData mData = new LocalData();

	public GetPaymentAccountsRequest() {
		this(null);
	}

	public GetPaymentAccountsRequest(PaymentMethodType methodType) {
        super("v1/cashier/getPaymentAccounts");
        mData.mMethodType = methodType;
	}

	private class LocalData {
		@SerializedName("methodType")
		private PaymentMethodType mMethodType;
	}
}
