/*
 * Single no-argument callback signalling that user data was updated.
 */
package com.elladex.listeners;

public interface UpdateDataListener {

    void onUserUpdated();
}
