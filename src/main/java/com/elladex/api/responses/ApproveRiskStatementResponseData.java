package com.elladex.api.responses;

/**
 * Response data with no fields, for approving a risk statement.
 */
public class ApproveRiskStatementResponseData implements IResponseData {

    public ApproveRiskStatementResponseData() {}

}
