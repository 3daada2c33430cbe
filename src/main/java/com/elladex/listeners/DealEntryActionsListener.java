/*
 * Two callbacks keyed by asset id, one for a deal click and one for a close click.
 */
package com.elladex.listeners;

public interface DealEntryActionsListener {
    void onDealClicked(String assetId);
    void onCloseClicked(String assetId);
}
