/*
 * Data-less request for v1/cashier/getUserConfiguration, sent with only the base fields.
 */
package com.elladex.api.requests;

public class GetCashierUserConfigurationRequest extends ConnectorRequest
{

    public GetCashierUserConfigurationRequest()
    {
        super("v1/cashier/getUserConfiguration");
    }
}
