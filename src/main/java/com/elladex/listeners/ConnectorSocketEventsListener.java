package com.elladex.listeners;

import android.content.Context;

/**
 * Listener for connector socket events.
 */

public interface ConnectorSocketEventsListener {

    /**
     * This method is called when the socket connects to the server.
     * @param context context
     */
    void onConnect(Context context);

    /**
     * This method is called when a socket message is received from the server.
     * @param response socket message response
     */
    void onSocketMessage(String response);

    /**
     * This method is called when a socket error occurs
     * @param message          message for socket
     * @param context          context
     */
    void onSocketError(Context context, String message);

    /**
     * This method is called when the socket is disconnecting
     */
    void onDisconnect();

    /**
     * On reconnect listener
     */
    void onReconnecting();
}
