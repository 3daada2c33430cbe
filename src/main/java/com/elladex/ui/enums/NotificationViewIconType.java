/*
 * Lists three icon kinds as plain constants with no fields or methods.
 */
package com.elladex.ui.enums;

public enum NotificationViewIconType {
  IMAGE, ANIMATED_IMAGE, PROGRESS_BAR;
}
