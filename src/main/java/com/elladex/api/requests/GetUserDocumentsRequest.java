/*
 * Requests the user's KYC documents; only the route is sent, with no data body.
 */
package com.elladex.api.requests;

public class GetUserDocumentsRequest extends ConnectorRequest {

    public GetUserDocumentsRequest() {
        super("v1/kyc/getUserDocuments");
    }

}
