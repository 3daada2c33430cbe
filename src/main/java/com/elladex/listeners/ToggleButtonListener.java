/*
 * Callback receiving the SmartToggleButton box type that was clicked.
 */
package com.elladex.listeners;

import com.elladex.ui.views.SmartToggleButton;

public interface ToggleButtonListener {
    void onToggleBoxCLicked(SmartToggleButton.BoxType type);
}
