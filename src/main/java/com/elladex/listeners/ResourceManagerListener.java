/*
 * Extends ManagerReadyListener with a callback for when local resources are ready.
 */
package com.elladex.listeners;

public interface ResourceManagerListener extends ManagerReadyListener {
    void onLocalResourceReady();
}
