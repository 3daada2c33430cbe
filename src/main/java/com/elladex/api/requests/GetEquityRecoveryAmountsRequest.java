/*
 * Data-less request for v1/account/getEquityRecoveryAmounts, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetEquityRecoveryAmountsRequest extends ConnectorRequest {

	public GetEquityRecoveryAmountsRequest() {
		super("v1/account/getEquityRecoveryAmounts");
	}
}
