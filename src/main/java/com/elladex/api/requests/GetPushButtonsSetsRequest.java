/*
 * Data-less request for v1/tradingApp/getPushButtonsSets, tagged with SecuredRequest.
 */
package com.elladex.api.requests;

public class GetPushButtonsSetsRequest extends ConnectorRequest implements SecuredRequest{

	public GetPushButtonsSetsRequest() {
		super("v1/tradingApp/getPushButtonsSets");
	}
}
