/*
 * Shows the outcome of a closed position in a dialog, looking the position up by id among the data
 * manager's closed positions when the dialog is constructed. onCreate binds the views and fills
 * the fields that never change with setStaticContent. It then fills the live rate and subscribes
 * to Symbol notifications for the position's symbol, so each quote update rewrites that rate. Both
 * buttons share one listener, which notifies the caller before dismissing. dismiss removes the
 * subscription and turns off the dialog manager's popup pause.
 */
package com.elladex.ui.trading.positions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.ui.base.BaseDialog;
import com.elladex.utils.MiscUtils;

public class ClosePositionSuccessDialog extends BaseDialog implements NotificationReceivedListener
{
	/**
	 * Shown as the deal id, and also the key used to fetch mPosition from the closed positions.
	 */
	private String mPositionId;
	private DialogDismissedListener mDialogListener;

	/**
	 * Null when the id is not among the closed positions; onCreate then dismisses the dialog
	 * before binding any view.
	 */
	private Position mPosition;
	/**
	 * Replaced on every Symbol notification with the latest quote for the position's symbol.
	 */
	private Quote mQuote;
	private Asset mAsset;

	private TextView txtPNL;
	private TextView txtDealID;
	private TextView txtAssetName;
	private TextView txtDirection;
	private TextView txtAmount;
	private TextView txtOpenRate;
	private TextView txtCloseRate;
	private TextView txtCurrentRate;
	private TextView txtStopLoss;
	private TextView txtTakeProfit;
	private TextView txtReason;
	private Button btnGotIt;
	private Button btnCloseDialog;

	public ClosePositionSuccessDialog(final Context context, final String positionId, final DialogDismissedListener listener)
	{
		super(context);

		mPositionId = positionId;
		mDialogListener = listener;

		mPosition = getDataManager().getClosedPositions().get(positionId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.close_position_result_dialog);

		super.onCreate(savedInstanceState);

		// Nothing can be shown without the position. Returning here also skips the subscription,
		// and dismiss's null check means no unsubscribe is attempted.
		if (mPosition == null)
		{
			dismiss();
			return;
		}

		View view = getView();

		// One listener serves both buttons, so either path informs the caller, when one was given,
		// before the dialog closes.
		View.OnClickListener closeClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDialogListener != null)
				{
					mDialogListener.onDialogDismissed(com.elladex.ui.trading.positions.ClosePositionSuccessDialog.this);
				}

				dismiss();
			}
		};

		btnCloseDialog = (Button)view.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(closeClickListener);
		btnGotIt = (Button)view.findViewById(R.id.btnGotIt);
		btnGotIt.setOnClickListener(closeClickListener);

		txtPNL = (TextView)view.findViewById(R.id.txtPNL);
		txtDealID = (TextView)view.findViewById(R.id.txtDealID);
		txtAssetName = (TextView)view.findViewById(R.id.txtAssetName);
		txtDirection = (TextView)view.findViewById(R.id.txtDirection);
		txtAmount = (TextView)view.findViewById(R.id.txtAmount);
		txtOpenRate = (TextView)view.findViewById(R.id.txtOpenRate);
		txtCloseRate = (TextView)view.findViewById(R.id.txtCloseRate);
		txtCurrentRate = (TextView)view.findViewById(R.id.txtCurrentRate);
		txtStopLoss = (TextView)view.findViewById(R.id.txtStopLoss);
		txtTakeProfit = (TextView)view.findViewById(R.id.txtTakeProfit);
		txtReason = (TextView)view.findViewById(R.id.txtReason);

		setStaticContent();
		updateContentWithSymbolData();

		// Must stay paired with the off call in dismiss, which passes the same type, symbol and
		// listener.
		getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);

		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.ClosePositionSuccess);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

		if (mPosition != null)
		{
			getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mPosition.getSymbol(), this);
		}

		// Runs on every dismissal, including the early one from onCreate when no position was
		// found.
		getDialogManager().setPausePopups(getContext(), false);
	}

	@Override
	public void onNotificationReceived(NotificationsManager.NotificationType type)
	{
		super.onNotificationReceived(type);

		// Only Symbol notifications change this view; any other type has no effect here once the
		// base class has handled it.
		switch (type)
		{
			case Symbol:
				updateContentWithSymbolData();
				break;
		}
	}

	private void setStaticContent()
	{
		mAsset = getDataManager().getAssets().get(mPosition.getSymbol());

		txtPNL.setText(MiscUtils.getDisplayValue(mPosition.getPNL(), MiscUtils.ValueType.ABC, true));
		MiscUtils.setPositiveNegativeColor(txtPNL, mPosition.getPNL());

		txtDealID.setText(mPositionId);

		txtAssetName.setText(mAsset.getName());

		txtDirection.setText(getResourceManager().getPositionDirection(mContext, mPosition));

		txtAmount.setText(MiscUtils.getDisplayValue(mPosition.getAmount(), MiscUtils.ValueType.None, false) + " " + mAsset.getUnits());

		txtOpenRate.setText(String.valueOf(mPosition.getPrice()));

		txtCloseRate.setText(String.valueOf(mPosition.getClosePrice()));

		// Stop loss and take profit are held as strings; an unset level is null and shows the
		// no_value resource text instead.
		String stopLoss = mPosition.getStopLoss();
		if (stopLoss == null)
		{
			stopLoss = mContext.getResources().getString(R.string.no_value);
		}
		txtStopLoss.setText(stopLoss);

		String takeProfit = mPosition.getTakeProfit();
		if (takeProfit == null)
		{
			takeProfit = mContext.getResources().getString(R.string.no_value);
		}
		txtTakeProfit.setText(takeProfit);

		// Rate- and amount-based take-profit share one message, as do the two stop-loss variants.
		// Dealer has its own message, and any other reason falls to the manual-close message.
		int closeReasonResourceId;
		switch (mPosition.getCloseReason())
		{
			case TPRate:
			case TPAmount:
				closeReasonResourceId = R.string.mo_deal_closed_reason_tp;
				break;
			case SLRate:
			case SLAmount:
				closeReasonResourceId = R.string.mo_deal_closed_reason_sl;
				break;
			case Dealer:
				closeReasonResourceId = R.string.mo_deal_closed_reason_dealer;
				break;
			default:
				closeReasonResourceId = R.string.mo_deal_closed_reason_manual;
				break;
		}
		txtReason.setText(getResourceManager().getResource(mContext, closeReasonResourceId));
	}

	private void updateContentWithSymbolData()
	{
		mQuote = getDataManager().getQuotes().get(mPosition.getSymbol());

		// A buy position is shown against the bid and a sell against the ask, the same side
		// OpenPositionsFragment.close uses to price a close order.
		String currentRate = mPosition.getSide() == OrderSide.Buy ? mQuote.getBid() : mQuote.getAsk();
		txtCurrentRate.setText(currentRate);
	}
}
