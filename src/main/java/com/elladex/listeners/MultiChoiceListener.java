/*
 * Callback interface that receives a checked flag together with a text string.
 */
package com.elladex.listeners;

public interface MultiChoiceListener {

    void onMultiChoiceListener(boolean bIsChecked, String sText);
}
