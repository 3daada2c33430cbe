/*
 * Data-less request for v1/tradingApp/getInitialAppData, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetInitialAppDataRequest extends ConnectorRequest {

	public GetInitialAppDataRequest() {
		super("v1/tradingApp/getInitialAppData");
	}
}
