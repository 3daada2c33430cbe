/*
 * Socket status callbacks for connect, disconnect, and connection errors with a message.
 */
package com.elladex.listeners.socket;

public interface SocketConnectStatusListener {
    void onConnect();
    void onDisconnect();
    void onConnectError(String error);
}
