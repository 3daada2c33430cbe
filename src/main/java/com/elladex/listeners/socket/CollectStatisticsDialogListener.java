/*
 * Single no-argument callback for dismissal of the collect-statistics dialog.
 */
package com.elladex.listeners.socket;

public interface CollectStatisticsDialogListener {

    void collectStatisticsDialogDismissed();
}
