/*
 * Data-less request for v1/tradingApp/getFinancialInfoLookups, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetFinancialInfoLookupsRequest extends ConnectorRequest {

	public GetFinancialInfoLookupsRequest() {
		super("v1/tradingApp/getFinancialInfoLookups");
	}
}
