/*
 * Delete outcome callbacks: a Position on success or a ConnectorError on failure, plus the
 * inherited dismissal.
 */
package com.elladex.listeners;

import com.elladex.api.ConnectorError;
import com.elladex.models.Position;

public interface DeleteOrderDialogListener extends DialogDismissedListener {

    void onDeleteSuccess(Position position);
    void onDeleteError(ConnectorError connectorError);
}
