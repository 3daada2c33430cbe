/*
 * Connection status callbacks; the connect and error callbacks receive a Context, disconnect takes
 * none.
 */
package com.elladex.listeners.connector;

import android.content.Context;

public interface ConnectorStatusListener {
    void onConnect(Context context);
    void onDisconnect();
    void onConnectError(Context context, String error);
}
