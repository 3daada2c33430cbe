/*
 * Fetches the user's KYC questionnaire; it has only its route and no data body.
 */
package com.elladex.api.requests;

public class GetUserQuestionnaireRequest extends ConnectorRequest {

    public GetUserQuestionnaireRequest() {
        super("v1/kyc/getUserQuestionnaire");
    }

}
