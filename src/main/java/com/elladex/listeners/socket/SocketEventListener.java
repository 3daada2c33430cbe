/*
 * Socket callbacks for message strings and error strings, with no Context parameter.
 */
package com.elladex.listeners.socket;

public interface SocketEventListener {
    void onSocketMessage(String message);
    void onSocketError(String message);
}
