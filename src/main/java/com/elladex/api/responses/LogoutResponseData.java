package com.elladex.api.responses;

/**
 * Empty response data
 */
public class LogoutResponseData implements IResponseData {

}
