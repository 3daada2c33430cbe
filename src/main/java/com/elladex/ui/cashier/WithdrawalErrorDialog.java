/*
 * Shows a withdrawal failure dialog with close, cancel and try-again buttons, and records a
 * WithdrawalError screen view. Close and cancel share one handler that reports the dismissal to
 * the listener when one is set. Try-again instead calls onWithdrawalErrorRetried and reports no
 * dismissal. Each button then closes the dialog.
 */
package com.elladex.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;

public class WithdrawalErrorDialog extends BaseDialog {
    private WithdrawalErrorDialogListener mDialogListener;

    private Button btnCloseDialog;
    private Button btnTryAgain;
    private Button btnCancel;

    public WithdrawalErrorDialog(Context context, WithdrawalErrorDialogListener listener) {
        super(context);
        mDialogListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.withdrawal_error);
        super.onCreate(savedInstanceState);

        View view = getView();

        // A null listener is allowed here, and the callback is simply skipped.
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mDialogListener != null) {
                    mDialogListener.onDialogDismissed(WithdrawalErrorDialog.this);
                }
                dismiss();
            }
        };

        btnCloseDialog = view.findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(dismissClickListener);

        btnTryAgain = view.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the retry callback is sent, so the listener learns of this close only
                // through it.
                mDialogListener.onWithdrawalErrorRetried();
                dismiss();
            }
        });

        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(dismissClickListener);

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.WithdrawalError);
    }

    /**
     * Extends the dismissal listener so one object receives both the dismissal from close or
     * cancel and the retry request.
     */
    public interface WithdrawalErrorDialogListener extends DialogDismissedListener {
        void onWithdrawalErrorRetried();
    }
}
