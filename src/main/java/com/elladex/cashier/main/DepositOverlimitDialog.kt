/*
 * Shows a full-height dialog that asks the user to sign a document on a web page, and closes once
 * the account no longer needs the risk disclaimer signed. The URL reaches the dialog through the
 * argument bundle that newInstance builds. The confirm button opens that URL in OpenUrlActivity
 * and raises a flag. While resumed, the dialog listens for account status updates through
 * AppManager and drops the subscription on pause; when it resumes after the web page was opened,
 * it dismisses itself.
 */
package com.elladex.cashier.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.elladex.R
import com.elladex.api.responses.AccountStatusUpdateResponseData
import com.elladex.api.responses.ConnectorResponse
import com.elladex.listeners.ConnectorCallListener
import com.elladex.managers.AppManager
import com.elladex.ui.base.dialogs.BaseDialogFragment
import com.elladex.ui.general.OpenUrlActivity
import com.elladex.ui.views.SmartButton

class DepositOverlimitDialog : BaseDialogFragment(), ConnectorCallListener {

    companion object {

        private val ARGUMENT_URL = "${DepositOverlimitDialog::class.java.simpleName}.URL"

        @JvmStatic
        fun newInstance(url: String): DepositOverlimitDialog = DepositOverlimitDialog().apply {
            arguments = bundleOf(
                ARGUMENT_URL to url
            )
        }
    }

    /**
     * Set once the signing page has been launched; the next onResume reads it to dismiss the
     * dialog instead of subscribing again.
     */
    private var shouldCloseOnBackFromWV = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.dialog_deposit_overlimit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SmartButton>(R.id.btnCloseDialog).setOnClickListener {
            dismiss()
        }

        // The !! fails immediately if the dialog was created without newInstance, because the
        // argument is then absent.
        val url = requireArguments().getString(ARGUMENT_URL)!!

        requireView().findViewById<SmartButton>(R.id.btnConfirm).setOnClickListener {
            OpenUrlActivity.start(
                context = it.context,
                title = "e-Sign",
                url = url,
                closeWhenUrlContains = listOf("signing_complete")
            )
            shouldCloseOnBackFromWV = true
        }
    }

    override fun onConnectorCallDone(response: ConnectorResponse) {
        // The cast assumes every response reaching this listener carries account status data; any
        // other data type throws ClassCastException.
        val data = response.data as AccountStatusUpdateResponseData
        if (!data.pgNeedToSignRiskDisclaimer) {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldCloseOnBackFromWV) {
            // User closes WV => its need to check new state of Required Documents
            dismiss()
        } else {
            // check if user sign document and Update State of Required Documents
            AppManager.getInstance(activity as Context).subscribeForAccountStatus(activity as Context, this)
        }
    }

    override fun onPause() {
        // Unsubscribing before super.onPause stops status callbacks while the dialog is in the
        // background; onResume subscribes again.
        AppManager.getInstance(activity as Context).unsubscribe(this)
        super.onPause()
    }

    override fun getDesiredHeight() = ViewGroup.LayoutParams.MATCH_PARENT
}
