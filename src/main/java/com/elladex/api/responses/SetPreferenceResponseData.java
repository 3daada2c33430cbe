package com.elladex.api.responses;

/**
 * An empty class keeps the response typed while carrying no payload.
 */
public class SetPreferenceResponseData implements IResponseData {
    //No fields = no data is returned
}
