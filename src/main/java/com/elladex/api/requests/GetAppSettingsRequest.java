/*
 * Request for v1/tradingApp/getAppSettings that carries no data beyond the base fields.
 */
package com.elladex.api.requests;

public class GetAppSettingsRequest extends ConnectorRequest {

	public GetAppSettingsRequest() {
		super("v1/tradingApp/getAppSettings");
	}
}
