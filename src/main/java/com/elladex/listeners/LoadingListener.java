package com.elladex.listeners;

/**
 * Listener for loading panel visibility control
 */

public interface LoadingListener {

    /**
     * A value of true shows the loading panel, and false hides it.
     */
    void onSetLoadingPanelVisibility(boolean show);
}
