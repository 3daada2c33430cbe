package com.elladex.models.enums;

/**
 * Describes type of crowd insight
 */
public enum CrowdInsightType {
    /**
     * Constant names are exact-case values for valueOf().
     */
    BuySellChanged,
    AssetActivity,
    AssetVolume,
    AssetVolatility,
    AssetPriceChange
}
