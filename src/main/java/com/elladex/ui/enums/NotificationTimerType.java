/*
 * Declares two timer settings, NONE and FIVE_SECONDS, as plain constants.
 */
package com.elladex.ui.enums;

public enum NotificationTimerType {
  NONE, FIVE_SECONDS;
}
