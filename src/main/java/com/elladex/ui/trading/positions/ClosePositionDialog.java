/*
 * Confirms closing one open position at market, or deleting one pending order, depending on the
 * OrderType given. The id is looked up among open positions for Market and among orders otherwise.
 * If nothing is found, the dialog closes before any content is shown. For Market it subscribes to
 * position updates and to quote updates for the position's symbol, so the PNL and the live rate
 * stay current until dismiss unsubscribes. The confirm button builds an Order from the current
 * quote and position and sends it through the app manager. The reply is passed to the
 * ClosePositionDialogListener.
 */
package com.elladex.ui.trading.positions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.listeners.ClosePositionDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.base.BaseDialog;
import com.elladex.utils.MiscUtils;

public class ClosePositionDialog extends BaseDialog implements NotificationReceivedListener, ConnectorCallListener {

    private String mPositionId;
    /**
     * Market means closing an open position. Any other value treats the id as a pending order and
     * switches the texts, the visible containers and the lookup source.
     */
    private OrderType mType;
    private ClosePositionDialogListener mDialogListener;

    /**
     * Filled in the constructor and replaced on each notification while the id still resolves. It
     * is never cleared.
     */
    private Position mPosition;
    /**
     * Set only by updateContentWithSymbolData. doClosePosition reads it, so that method must have
     * run in onCreate before the confirm button can be used.
     */
    private Quote mQuote;

    private TextView txtTitle, txtSubtitle, txtAssetName, txtPNL, txtRateLabel, txtRate, txtDirection;
    private ViewGroup vgPNLContainer, vgDirectionContainer;

    private Button btnCloseDialog;
    private Button btnDoIt;
    private Button btnOops;

    public ClosePositionDialog(Context context, String uniqueId, OrderType type, ClosePositionDialogListener dialogListener) {
        super(context);
        mPositionId = uniqueId;
        mType = type;
        mDialogListener = dialogListener;

        // The lookup runs in the constructor, so a missing position is detected before onCreate.
        mPosition = getPosition();
        if (mPosition == null) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.close_position_dialog);
        super.onCreate(savedInstanceState);
        View view = getView();

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) view.findViewById(R.id.txtSubtitle);

        if (mPosition == null) {
            // Dismissal is posted rather than run at once, and the return skips all further
            // binding. Without it, the calls below would read fields of a null position.
            view.post(this::dismiss);
            return;
        }

        int resId = (mType == OrderType.Market ? R.string.mo_closing_a_position : R.string.mo_order_delete_title);
        txtTitle.setText(getResourceManager().getResource(mContext, resId));

        resId = (mType == OrderType.Market ? R.string.mo_closing_a_position_subtitle : R.string.mo_order_delete_subtitle);
        txtSubtitle.setText(getResourceManager().getResource(mContext, resId));

        txtAssetName = (TextView) view.findViewById(R.id.txtAssetName);
        // The asset map is looked up by the position's symbol and its value is cast to Asset.
        txtAssetName.setText(((Asset) getDataManager().getAssets().get(mPosition.getSymbol())).getName());

        vgPNLContainer = (ViewGroup) view.findViewById(R.id.vgPNLContainer);
        // Market shows the PNL box and hides the direction box. Order deletion does the opposite.
        vgPNLContainer.setVisibility(mType == OrderType.Market ? View.VISIBLE : View.GONE);

        vgDirectionContainer = (ViewGroup) view.findViewById(R.id.vgDirectionContainer);
        vgDirectionContainer.setVisibility(mType == OrderType.Market ? View.GONE : View.VISIBLE);

        txtPNL = (TextView) view.findViewById(R.id.txtPNL);

        txtRate = (TextView) view.findViewById(R.id.txtRate);

        txtDirection = (TextView) view.findViewById(R.id.txtDirection);

        txtRateLabel = (TextView) view.findViewById(R.id.txtRateLabel);
        resId = (mType == OrderType.Market ? R.string.mo_market_rate : R.string.mo_order_rate);
        txtRateLabel.setText(getResourceManager().getResource(mContext, resId));

        btnDoIt = (Button) view.findViewById(R.id.btnDoIt);
        // Confirming sends the close request. The reply arrives in onConnectorCallDone.
        btnDoIt.setOnClickListener(view1 -> doClosePosition());

        // Unlike the other dialogs, this handler calls mDialogListener without a null check.
        View.OnClickListener listener = view1 -> {
            mDialogListener.onDialogDismissed(ClosePositionDialog.this);
            dismiss();
        };
        btnCloseDialog = (Button) view.findViewById(R.id.btnCloseX);
        btnCloseDialog.setOnClickListener(listener);

        btnOops = (Button) view.findViewById(R.id.btnOops);
        btnOops.setOnClickListener(listener);

        // Both views are filled once here for every type. Only Market keeps them updated
        // afterwards, so an order's rate and direction stay as first shown.
        updateContentWithPositionsData();
        updateContentWithSymbolData();

        // Subscriptions are made only for Market. dismiss() checks the same condition, so on and
        // off stay paired.
        if (mType == OrderType.Market) {
            getNotificationsManager().on(NotificationsManager.NotificationType.Positions, this);
            getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
        }

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.ClosePosition);
    }

    @Override
    public void dismiss() {
        // mPosition is null when the lookup in the constructor found nothing.
        if (mType == OrderType.Market) {
            getNotificationsManager().off(NotificationsManager.NotificationType.Positions, this);
            if (mPosition != null) {
                getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
            }
        }
        super.dismiss();
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        super.onNotificationReceived(notificationType);
        // If the id no longer resolves, for example after the position has closed, the
        // notification is ignored and the last values stay on screen.
        Position position = getPosition();

        if (position == null) {
            return;
        }
        mPosition = position;

        switch (notificationType) {
            case Positions:
                updateContentWithPositionsData();
                break;

            case Symbol:
                updateContentWithSymbolData();
                break;
        }
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        setLoadingPanelVisibility(false);

        // Dismissing first removes both subscriptions before the listener receives the result.
        dismiss();

        if (response.getError() != null) {
            mDialogListener.onCloseError(response.getError());
            return;
        }

        // The response data is cast to OpenPositionResponseData, and only its position is
        // forwarded on success.
        OpenPositionResponseData data = (OpenPositionResponseData) response.getData();

        mDialogListener.onCloseSuccess(data.getPosition());
    }

    private Position getPosition() {
        if (mType == OrderType.Market) {
            return getDataManager().getOpenPositions().get(mPositionId);
        } else {
            return getDataManager().getOrders().get(mPositionId);
        }
    }

    private void updateContentWithPositionsData() {

        txtPNL.setText(MiscUtils.getDisplayValue(mPosition.getPNL(), MiscUtils.ValueType.ABC, true, false));
        MiscUtils.setPositiveNegativeColor(txtPNL, mPosition.getPNL());

        txtDirection.setText(getResourceManager().getPositionDirection(mContext, mPosition));
    }

    private void updateContentWithSymbolData() {

        mQuote = getDataManager().getQuotes().get(mPosition.getSymbol());

        // A Buy position shows the bid and a Sell position shows the ask. A Limit order shows its
        // own price instead of the quote.
        String rate = (mPosition.getSide() == OrderSide.Buy ? mQuote.getBid() : mQuote.getAsk());
        rate = (mType == OrderType.Limit ? String.valueOf(mPosition.getPrice()) : rate);
        txtRate.setText(rate);
    }

    private void doClosePosition() {
        Order order = new Order(mType, getStateManager().getActiveAccountGUID(mContext));
        // The price is chosen by side in the same way as the displayed rate, but it uses the
        // numeric bid or ask value from the quote.
        order.setPrice((mPosition.getSide() == OrderSide.Buy ? mQuote.getBidValue() : mQuote.getAskValue()));
        order.setPNL(mPosition.getPNL());
        order.setPNLCurrency(getStateManager().getActiveAccountCurrency(mContext));
        order.setQuoteGUID(mQuote.getGUID());
        // The active account's currency and the position's PNL conversion quote id travel with the
        // order along with the PNL itself.
        order.setPnlConvertQuoteId(mPosition.getPNLConverteQuoteId());

        setLoadingPanelVisibility(true);

        // The request is keyed by the position's GUID from the model, not by the id passed to the
        // constructor.
        getAppManager().closePosition(getContext(), mPosition.getGUID(), order, this);
    }
}
