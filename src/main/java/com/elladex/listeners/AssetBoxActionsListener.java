/*
 * Callbacks for clicks on an asset, with its position source and source string, and on its
 * favorite control.
 */
package com.elladex.listeners;

import com.elladex.models.enums.PositionSource;

/**
 * Listener for asset boxes clicks
 */

public interface AssetBoxActionsListener {
    void onAssetClicked(String assetId, PositionSource positionSource, String source);
    void onFavoriteClicked(String assetId);
}
