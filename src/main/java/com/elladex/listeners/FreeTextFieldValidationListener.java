/*
 * One no-argument callback signalling changed input.
 */
package com.elladex.listeners;

public interface FreeTextFieldValidationListener {
    void onInputChanged();
}
