package com.elladex.models.enums;

/**
 * Used to indicate if asset is enabled for buying, selling or both
 */
public enum AssetPurchaseState {BUY, SELL, BOTH, NONE}
