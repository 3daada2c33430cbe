/*
 * Shows an error dialog with close and retry buttons. Retry calls the listener's onRetryClicked
 * and then dismisses through onBackPressed, while close only dismisses.
 */
package com.elladex.ui.kyc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.ui.base.BaseDialog;

public class KYCErrorDialog extends BaseDialog {

    public interface ErrorDialogListener {
        void onRetryClicked();
    }
    /**
     * Supplied by the caller and invoked only from the retry button.
     */
    private final ErrorDialogListener mListener;
    public KYCErrorDialog(Context context, ErrorDialogListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.error_dialog);
        super.onCreate(savedInstanceState);
        View v = getView();

        Button close = (Button) v.findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button retry = (Button) v.findViewById(R.id.btnTryAgain);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the dialog is dismissed.
                mListener.onRetryClicked();
                onBackPressed();
            }
        });
    }
}
