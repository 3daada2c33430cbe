package com.elladex.api.responses;

/**
 * Marker interface for all response data objects
 */

public interface IResponseData {
}
