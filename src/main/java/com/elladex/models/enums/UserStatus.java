package com.elladex.models.enums;

/**
 * possible user statuses.
 */
public enum UserStatus {Lead, User, ActiveUser}
