/*
 * Contract for turning outgoing connector requests into text and incoming text back into connector
 * responses.
 */
package com.elladex.connector.protocols;

import com.elladex.api.requests.ConnectorRequest;
import com.elladex.api.responses.ConnectorResponse;

public interface IMessageProtocol {
    String Encode(ConnectorRequest request);
    ConnectorResponse Decode(String buffer);
}
