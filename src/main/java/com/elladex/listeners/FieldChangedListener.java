/*
 * One no-argument callback signalling that a field changed.
 */
package com.elladex.listeners;

public interface FieldChangedListener {
    void onFieldChanged();
}
