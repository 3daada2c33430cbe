/*
 * Shows a frameless dialog that tells the user what to do first (switch to real mode, contact
 * support or deposit) and reports their choice back. The action and listener come in through the
 * constructor. onViewCreated picks the description and action-button text from the action. Each of
 * the three buttons dismisses the dialog before calling the listener.
 */
package com.elladex.ui.asset.tradingcentral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elladex.R
import com.elladex.ui.base.dialogs.BaseDialogFragment
import com.elladex.ui.views.SmartButton
import com.elladex.ui.views.SmartTextView

/**
 * Both arguments have defaults, so the fragment can be built with no arguments; listener is then
 * null and onCreate dismisses it.
 */
class TradingCentralActionsRequiredDialog(private val action: Action = Action.Cancel, private val listener: TradingCentralActionListener? = null) : BaseDialogFragment() {

    sealed class Action {
        object Cancel : Action()
        object AskSupport : Action()
        object SwitchToRealMode : Action()
        /**
         * The amount is shown through Double.toString, so an amount of 250 appears as "250.0" in
         * the message.
         */
        data class Deposit(val amount: Double) : Action()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.MyAppThemeModified_Dialog)
        // The system remakes the dialog with no arguments after a rotation or a restore; it has
        // neither its action nor its listener then, so it closes.
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.trcent_additional_actions_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context

        // Each text below is looked up in resourceManager by key, with the bundled R.string text
        // passed in alongside it.
        val app = app
        val resourceManager = app.resourceManager
        // Cancel sets nothing here. A Cancel action would leave the layout's default description
        // and button text.
        when(action) {
            TradingCentralActionsRequiredDialog.Action.SwitchToRealMode -> {
                view.findViewById<SmartTextView>(R.id.tvDescription).text = resourceManager.getResource("mo_tc_popup_real_mode_text", context.getString(R.string.mo_tc_popup_real_mode_text))
                view.findViewById<SmartButton>(R.id.btnAction).text = resourceManager.getResource("mo_tc_popup_real_mode_btn", context.getString(R.string.mo_tc_popup_real_mode_btn))
            }
            TradingCentralActionsRequiredDialog.Action.AskSupport -> {
                view.findViewById<SmartTextView>(R.id.tvDescription).text = resourceManager.translateError("trading", "USER_NOT_VALIDATED", context.getString(R.string.user_not_validated))
                view.findViewById<SmartButton>(R.id.btnAction).text = resourceManager.getResource(context, R.string.mo_contact_us)
            }
            is TradingCentralActionsRequiredDialog.Action.Deposit -> {
                // The amount fills the TC_Required_Amount placeholder and the active account's
                // currency symbol fills ABC_Sign. For example, Deposit(250.0) with symbol "$"
                // supplies "250.0" and "$".
                val currencySymbol = app.stateManager.getActiveAccountCurrencySymbol(context)
                val textItem = resourceManager.getResource("mo_tc_popup_non_eligible_never_deposit_text", context.getString(R.string.mo_tc_popup_non_eligible_never_deposit_text))
                view.findViewById<SmartTextView>(R.id.tvDescription).text = resourceManager.getResourceFormatted(textItem, hashMapOf("TC_Required_Amount" to action.amount.toString(), "ABC_Sign" to currencySymbol))
                view.findViewById<SmartButton>(R.id.btnAction).text = resourceManager.getResource("mo_tc_popup_add_funds_btn", context.getString(R.string.mo_tc_popup_add_funds_btn))
            }
            TradingCentralActionsRequiredDialog.Action.Cancel -> {}
        }

        // The close and cancel buttons both report Cancel, whatever action the dialog shows, and
        // dismiss runs before the callback.
        view.findViewById<SmartButton>(R.id.btnCloseDialog).setOnClickListener {
            dismiss()
            listener?.onActionButtonClicked(Action.Cancel)
        }

        view.findViewById<SmartButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener?.onActionButtonClicked(Action.Cancel)
        }

        // Reports the same action object the dialog was built with, so a Deposit result still
        // carries its amount.
        view.findViewById<SmartButton>(R.id.btnAction).setOnClickListener {
            dismiss()
            listener?.onActionButtonClicked(action)
        }
    }

    /**
     * Returns MATCH_PARENT so the base dialog gets a full-height layout value.
     */
    override fun getDesiredHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
