/*
 * Two-button confirmation dialog. The yes button reports onDialogDismissedClose and the no button
 * reports onDialogDismissedBack to the supplied listener. Each button then calls onBackPressed to
 * close the dialog, so the listener always runs before the dialog goes away.
 */
package com.elladex.ui.kyc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedExtendedListener;
import com.elladex.ui.base.BaseDialog;

public class CancelDialog extends BaseDialog {

    /**
     * Receives exactly one callback per button press; the constructor stores it without a null
     * check, and both click handlers call it directly.
     */
    private final DialogDismissedExtendedListener mListener;

    public CancelDialog(Context context, DialogDismissedExtendedListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.cancel_dialog_layout);
        super.onCreate(savedInstanceState);

        View view = getView();
        Button btnCancel = view.findViewById(R.id.btnYes);
        Button btnBack = view.findViewById(R.id.btnNo);
        btnCancel.setOnClickListener(v -> {
            mListener.onDialogDismissedClose(this);
            onBackPressed();
        });
        btnBack.setOnClickListener(v -> {
            mListener.onDialogDismissedBack(this);
            onBackPressed();
        });
    }
}
