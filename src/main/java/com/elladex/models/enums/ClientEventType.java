package com.elladex.models.enums;

/**
 * Used to indicate type of a client event generated on a client-side.
 */
public enum ClientEventType {PositionOpened, OrderOpened, PushOpened, AppLoading, RateUsAnswer}
