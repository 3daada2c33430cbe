package com.elladex.api.requests;

/**
 * Marker for requests that are meant for a secured connection
 */
public interface SecuredRequest {
}
