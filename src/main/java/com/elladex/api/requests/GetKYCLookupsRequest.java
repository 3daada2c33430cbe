/*
 * Data-less request for v1/tradingApp/getKYCLookups, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetKYCLookupsRequest extends ConnectorRequest {

	public GetKYCLookupsRequest() {
		super("v1/tradingApp/getKYCLookups");
	}
}
