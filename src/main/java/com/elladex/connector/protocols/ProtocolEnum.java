/*
 * Lists the message formats; Json is its only value.
 */
package com.elladex.connector.protocols;

public enum ProtocolEnum {
    Json
}
