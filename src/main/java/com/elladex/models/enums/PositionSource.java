package com.elladex.models.enums;

/**
 * Describes where position has been created
 */
public enum PositionSource {Signal, Crowd, Economic, Asset, AssetList}
