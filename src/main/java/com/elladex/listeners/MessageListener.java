package com.elladex.listeners;

/**
 * Listener for received messages and errors
 */

public interface MessageListener {

    /**
     * Received message text. Errors arrive separately as text through onError.
     */
    void onMessageReceived(String messageText);
    void onError(String errorText);
}
