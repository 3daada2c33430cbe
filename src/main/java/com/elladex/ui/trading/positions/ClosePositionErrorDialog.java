/*
 * Shows why closing a position or deleting an order failed. The title is chosen by order type,
 * Market using the close-position text and any other type the order-delete text. The given error
 * message is shown under it. Both buttons tell the optional DialogDismissedListener and then close
 * the dialog.
 */
package com.elladex.ui.trading.positions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.base.BaseDialog;

public class ClosePositionErrorDialog extends BaseDialog {
    private String mErrorMessage;

    private TextView tvClosePositionTitle;
    private TextView txtErrorMessage;

    private Button btnCloseDialog;
    private Button btnClose;

    private OrderType mType;
    private DialogDismissedListener mDialogListener;

    public ClosePositionErrorDialog(Context context, String errorMessage,OrderType type,DialogDismissedListener listener) {
        super(context);
        mErrorMessage = errorMessage;
        mType = type;
        mDialogListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.close_position_error_dialog);
        super.onCreate(savedInstanceState);
        View view = getView();

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mDialogListener != null) {
                    mDialogListener.onDialogDismissed(ClosePositionErrorDialog.this);
                }
                dismiss();
            }
        };

        tvClosePositionTitle = (TextView) view.findViewById(R.id.tvClosePositionTitle);
        int resId = (mType == OrderType.Market ? R.string.mo_unable_to_close_position : R.string.mo_order_delete_failure);
        tvClosePositionTitle.setText(getResourceManager().getResource(mContext, resId));

        txtErrorMessage = (TextView) view.findViewById(R.id.txtErrorMessage);
        // The message passed to the constructor is applied only here, once the text view has been
        // bound.
        setErrorMessage(mErrorMessage);

        btnCloseDialog = (Button) view.findViewById(R.id.btnCloseX);
        btnCloseDialog.setOnClickListener(listener);

        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(listener);

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.ClosePositionError);
    }

    /**
     * This can replace the shown message later, but txtErrorMessage is bound only in onCreate, so
     * calling it before then has no view to write to.
     */
    public void setErrorMessage(String errorMessage) {
        txtErrorMessage.setText(errorMessage);
    }
}
