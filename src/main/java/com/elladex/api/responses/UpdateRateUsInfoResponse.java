package com.elladex.api.responses;

/**
 * An empty class keeps the response typed while carrying no payload.
 */
public class UpdateRateUsInfoResponse implements IResponseData {
    //This response has no data
}
