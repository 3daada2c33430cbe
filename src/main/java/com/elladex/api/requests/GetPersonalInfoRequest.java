/*
 * Data-less request for v1/user/getPersonalInfo, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetPersonalInfoRequest extends ConnectorRequest {

    public GetPersonalInfoRequest() {
        super("v1/user/getPersonalInfo");
    }
}
