/*
 * One no-argument callback for the dismissal of an error.
 */
package com.elladex.listeners;

public interface ErrorDismissedListener
{
    void onErrorDismissed();
}
