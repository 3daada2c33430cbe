/*
 * Callbacks for opening a position from an Order, errors by type, field focus, loading-panel
 * visibility, closing a helper, and whether a price alert exists.
 */
package com.elladex.listeners;

import com.elladex.models.Order;
import com.elladex.models.enums.EditBoxType;

public interface AssetFieldListener {
    void onOpenPositionClicked(Order order);
    void showError(String errorType);
    void onFieldHasFocus(EditBoxType editBoxType);
    void onSetLoadingPanelVisibility(boolean show);
    void closeHelper();
    void onPriceAlertExist(boolean alertExist);
}
