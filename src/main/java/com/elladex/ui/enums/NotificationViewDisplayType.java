package com.elladex.ui.enums;

/**
 * What type of BasicNotificationView to display.
 */
public enum NotificationViewDisplayType {
  /**
   * Simple message with close window button.
   */
  SIMPLE,

  /**
   * Message with one action button to take action and close window button.
   * (positive action refers to the leftmost button and the most left text).
   */
  ONE_BUTTON,

  /**
   * Simple message with icon at the right side and close window button - (The
   * icon is the representation of objectType collection).
   * (Price alert inner notification).
   */
  ICON
}
