/*
 * One no-argument callback for an accept button.
 */
package com.elladex.listeners;

public interface DialogButtonClickListener
{
    void acceptButtonCLick();
}
