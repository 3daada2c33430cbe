/*
 * Shows a confirmation dialog for bulk-closing open positions, or for cancelling all orders, and
 * sends the request. The chosen CloseAllType sets the title and subtitle, decides which positions
 * count toward the shown PNL total, and decides which close flags and order type are passed to the
 * app manager. While the dialog is open it listens for AccountStatus notifications and recomputes
 * that total on each one. dismiss() removes the listener. The connector reply closes the dialog
 * and is handed to the ClosePositionDialogListener as either an error or an
 * ExecutionReportResponseData.
 */
package com.elladex.ui.trading.positions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.listeners.ClosePositionDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.base.BaseDialog;
import com.elladex.utils.MiscUtils;

public class CloseAllPositionsDialog extends BaseDialog implements NotificationReceivedListener, ConnectorCallListener {

    /**
     * Profitables and Losing limit the close to one sign of PNL. AllOrders targets orders rather
     * than positions and hides the PNL box.
     */
    public enum CloseAllType {

        All,
        Profitables,
        Losing,
        AllOrders

    }

    private CloseAllType mCloseType;
    /**
     * Called on success and on error from onConnectorCallDone without a null check, so it must be
     * non-null once a close is sent. The dismiss buttons do check for null.
     */
    private ClosePositionDialogListener mDialogListener;

    private TextView txtTitle, txtSubtitle, txtPNL;
    private LinearLayout layoutPNL;

    private Button btnCloseDialog;
    private Button btnDoIt;
    private Button btnOops;

    public CloseAllPositionsDialog(Context context, CloseAllType closeType, ClosePositionDialogListener dialogListener) {
        super(context);
        mCloseType = closeType;
        mDialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.close_all_positions_dialog);
        super.onCreate(savedInstanceState);
        View view = getView();

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) view.findViewById(R.id.txtSubtitle);

        layoutPNL = (LinearLayout) view.findViewById(R.id.PNLContainer);

        // Any value not named below, which includes All, falls to the default texts.
        int titleResId;
        int subtitleResId;
        switch (mCloseType) {
            case Profitables:
                titleResId = R.string.mo_closing_all_profitable_positions;
                subtitleResId = R.string.mo_closing_all_profitable_positions_subtitle;
                break;

            case Losing:
                titleResId = R.string.mo_closing_all_losing_positions;
                subtitleResId = R.string.mo_closing_all_losing_positions_subtitle;
                break;

            case AllOrders:
                titleResId = R.string.mo_closing_all_orders;
                subtitleResId = R.string.mo_closing_all_orders_subtitle;
                // No position is ever summed for AllOrders, so the total would stay 0. The PNL
                // container is hidden instead.
                layoutPNL.setVisibility(View.GONE);
                break;

            default:
                titleResId = R.string.mo_closing_all_positions;
                subtitleResId = R.string.mo_closing_all_positions_subtitle;
                break;
        }
        txtTitle.setText(getResourceManager().getResource(mContext, titleResId));
        txtSubtitle.setText(getResourceManager().getResource(mContext, subtitleResId));
        // txtPNL must be bound before updateContentWithAccountData runs at the end of onCreate,
        // because that method writes to it.
        txtPNL = (TextView) view.findViewById(R.id.txtPNL);

        btnDoIt = (Button) view.findViewById(R.id.btnDoIt);
        btnDoIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCloseAllPositions();
            }
        });
        // Shared by the close X and the Oops button. It tells the listener before the dialog
        // closes, and that also unregisters the notification listener.
        View.OnClickListener dismissListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mDialogListener != null) {
                    mDialogListener.onDialogDismissed(CloseAllPositionsDialog.this);
                }

                dismiss();
            }
        };
        btnCloseDialog = (Button) view.findViewById(R.id.btnCloseX);
        btnCloseDialog.setOnClickListener(dismissListener);

        btnOops = (Button) view.findViewById(R.id.btnOops);
        btnOops.setOnClickListener(dismissListener);


        // Fills the total once before subscribing, so the dialog shows a value before the first
        // AccountStatus notification.
        updateContentWithAccountData();
        MiscUtils.getApp(mContext).getNotificationsManager().on(NotificationsManager.NotificationType.AccountStatus, this);
        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.CloseAllPositions);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Pairs with the on() call in onCreate. Without it the dialog would keep recomputing PNL
        // after it is closed.
        MiscUtils.getApp(mContext).getNotificationsManager().off(NotificationsManager.NotificationType.AccountStatus, this);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        super.onNotificationReceived(notificationType);

        switch (notificationType) {
            case AccountStatus:
                updateContentWithAccountData();
                break;
        }
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        setLoadingPanelVisibility(false);

        // Dismissing first also drops the AccountStatus subscription before the result is passed
        // on.
        dismiss();

        // An error short-circuits, so the response data is cast and forwarded only when there is
        // no error.
        if (response.getError() != null) {
            mDialogListener.onCloseError(response.getError());
            return;
        }

        ExecutionReportResponseData data = (ExecutionReportResponseData) response.getData();
        mDialogListener.onCloseAllSuccess(data);

    }

    /**
     * Sums the PNL of the open positions that the current type would close. A PNL of 0 counts as
     * losing. For example, with positions of +30, -10 and 0: All gives 20, Profitables gives 30,
     * Losing gives -10, and AllOrders gives 0 because neither condition can match.
     */
    private void updateContentWithAccountData() {
        double pnl = 0;
        for (String guid : MiscUtils.getApp(mContext).getDataManager().getOpenPositions().keySet()) {
            Position position = MiscUtils.getApp(mContext).getDataManager().getOpenPositions().get(guid);

            double positionPNL = position.getPNL();
            if ((positionPNL > 0 && (mCloseType == CloseAllType.All || mCloseType == CloseAllType.Profitables)) ||
                    (positionPNL <= 0 && (mCloseType == CloseAllType.All || mCloseType == CloseAllType.Losing))) {
                pnl += positionPNL;
            }
        }

        // The sign of the total also sets the text colour through setPositiveNegativeColor.
        txtPNL.setText(MiscUtils.getDisplayValue(pnl, MiscUtils.ValueType.ABC, true, false));
        MiscUtils.setPositiveNegativeColor(txtPNL, pnl);
    }

    private void doCloseAllPositions() {

        // For AllOrders both flags are false, and the order built below is a Limit order rather
        // than Market. For All both flags are true.
        boolean canCloseLosers = (mCloseType == CloseAllType.Losing || mCloseType == CloseAllType.All);
        boolean canCloseProfitables = (mCloseType == CloseAllType.Profitables || mCloseType == CloseAllType.All);

        Order order = new Order((mCloseType == CloseAllType.AllOrders ? OrderType.Limit : OrderType.Market), MiscUtils.getApp(mContext).getStateManager().getActiveAccountGUID(mContext));
        // The loading panel stays visible until onConnectorCallDone hides it.
        setLoadingPanelVisibility(true);

        MiscUtils.getApp(mContext).getAppManager().closeAllPositions(mContext, canCloseLosers, canCloseProfitables, order, this);
    }
}
