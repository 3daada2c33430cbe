/*
 * Callback a host implements to learn which action button the required-actions dialog reported.
 */
package com.elladex.ui.asset.tradingcentral

interface TradingCentralActionListener {

    fun onActionButtonClicked(action: TradingCentralActionsRequiredDialog.Action)
}
