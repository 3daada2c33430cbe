/*
 * Turns the presenter's navigation requests into actions on the deposit activity: error and
 * success dialogs through DialogManager, the transaction page for redirects, and closing the
 * screen. The activity is held weakly and read again on every call.
 */
package com.elladex.cashier.main;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AppManager;
import com.elladex.managers.DialogManager;
import com.elladex.managers.NotStrictRegulationTrigger;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentTransaction;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.ui.cashier.DepositSuccessDialog;
import com.elladex.ui.general.OpenUrlTransactionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public class DepositCenterNavigator implements DepositCenterContract.Navigator {

    private final WeakReference<AppCompatActivity> mActivityRef;

    DepositCenterNavigator(AppCompatActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void openDepositErrorView(PaymentMethodType type) {
        DialogManager.getInstance().showDepositErrorDialog(mActivityRef.get(), type);
    }


    /**
     * Only dismissal of the success dialog reacts: the screen closes and a KYC status check runs
     * with the not-strict trigger.
     */
    DialogDismissedListener depositSuccessDialogDismissedListener = new DialogDismissedListener() {
        @Override
        public void onDialogDismissed(Dialog dialog) {
            if (dialog instanceof DepositSuccessDialog) {
                onCloseView();
                AppManager.getInstance(mActivityRef.get()).checkKYCStatus(mActivityRef.get(), NotStrictRegulationTrigger.INSTANCE, null, null);

            }
        }
    };

    @Override
    public void openDepositSuccess(double amountValue, PaymentAccount mSelectedAccount, PaymentTransaction paymentTransaction) {
        DialogManager.getInstance().showDepositSuccessDialog(mActivityRef.get(), String.valueOf(amountValue),
                mSelectedAccount, depositSuccessDialogDismissedListener, paymentTransaction);
    }

    @Override
    public void openUrlTransactionActivity (String resourceToolbarName, String resourceCashierUrl, String resourceStringMethod, ArrayList<Pair<String,String>> modelRedirectDataPair, boolean modelRedirectIsHidden)
    {
        // The redirect's url, method, parameters and hidden flag are passed with fixed values in
        // the other positions, including a list whose one entry is "Status=DECLINED".
        OpenUrlTransactionActivity.start(mActivityRef.get(),
                resourceToolbarName,
                resourceCashierUrl,
                0,
                resourceStringMethod,
                false,
                modelRedirectDataPair,
                modelRedirectIsHidden,
                CollectionsKt.listOf("Status=DECLINED"));
    }

    @Override
    public void onCloseView() {
        mActivityRef.get().finish();
        // The exit animation is set right after finish so the screen leaves by sliding up.
        mActivityRef.get().overridePendingTransition(0, R.anim.slide_out_up);
    }
}
