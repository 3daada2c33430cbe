package com.elladex.api.responses;

/**
 * Empty response data
 */
public class ForgotPasswordResponseData implements IResponseData {

}
