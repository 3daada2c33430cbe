/*
 * Single no-argument callback for a refresh-button click event.
 */
package com.elladex.listeners;

public interface RefreshButtonListener {

    void OnRefreshButtonClicked();
}
