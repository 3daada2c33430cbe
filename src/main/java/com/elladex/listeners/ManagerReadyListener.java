package com.elladex.listeners;

/**
 * Listener to allow working with asset fields or perform any operations with manager when it is ready
 */

public interface ManagerReadyListener {
    /**
     * Called with no arguments once the manager is ready for use.
     */
    void onManagerReady();
}
