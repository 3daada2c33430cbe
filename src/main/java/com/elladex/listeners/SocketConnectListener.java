/*
 * Callbacks for socket connect, disconnect, connection error and reconnecting; connect also
 * receives a Context.
 */
package com.elladex.listeners;

import android.content.Context;

public interface SocketConnectListener {
    void onConnect(Context context);
    void onDisconnect();
    void onConnectError(String error);
    void onReconnecting();
}
