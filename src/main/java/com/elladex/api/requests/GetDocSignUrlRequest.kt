/*
 * Request for the GetDocSignUrl path; it adds no fields of its own.
 */
package com.elladex.api.requests

class GetDocSignUrlRequest : ConnectorRequest("v1/DocumentSign/GetDocSignUrl")
