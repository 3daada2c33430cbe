/*
 * Close outcome callbacks: a single Position closed, all closed with an execution report, or a
 * ConnectorError. The dismissal callback is inherited.
 */
package com.elladex.listeners;

import com.elladex.api.ConnectorError;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.models.Position;

public interface ClosePositionDialogListener extends DialogDismissedListener {

    void onCloseSuccess(Position position);
    void onCloseAllSuccess(ExecutionReportResponseData responseData);
    void onCloseError(ConnectorError connectorError);
}
