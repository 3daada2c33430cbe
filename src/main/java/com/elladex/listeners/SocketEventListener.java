/*
 * Callbacks for incoming socket message strings and for errors, which also receive a Context.
 */
package com.elladex.listeners;

import android.content.Context;

public interface SocketEventListener {
    void onSocketMessage(String message);
    void onSocketError(Context activity, String message);
}
