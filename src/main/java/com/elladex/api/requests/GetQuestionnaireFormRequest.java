/*
 * Data-less request for v1/kyc/getQuestionnaireForm, carrying only base fields.
 */
package com.elladex.api.requests;

public class GetQuestionnaireFormRequest extends ConnectorRequest {

	public GetQuestionnaireFormRequest() {
		super("v1/kyc/getQuestionnaireForm");
	}
	
}
