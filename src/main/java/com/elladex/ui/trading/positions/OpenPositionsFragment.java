/*
 * Lists open positions: either all of them with an account-wide profit-and-loss total, or only one
 * asset's when a symbol is passed to newInstance. onCreate resolves that asset, which then decides
 * the header and empty-state text onViewCreated inflates and whether the total row exists. It also
 * decides which notifications onResume subscribes to; onPause removes the same ones. Each relevant
 * notification rebuilds mOpenPositionsArray from the data manager, sorts it and hands it to the
 * adapter. Tapping close on a row builds a market close order and sends it through the app
 * manager, and the response comes back to onConnectorCallDone.
 */
package com.elladex.ui.trading.positions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.R;
import com.elladex.adapters.CustomPositionsOrdersAdapter;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.listeners.ClosePositionDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DealEntryActionsListener;
import com.elladex.listeners.IOnSizeChangeListener;
import com.elladex.listeners.LoadingListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.IShowChartListener;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.views.ObservableListView;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OpenPositionsFragment extends BaseFragment implements DealEntryActionsListener, ConnectorCallListener, ClosePositionDialogListener, NotificationReceivedListener
{
	/**
	 * Taken from the host context in onAttachToContext. It stays null when the host does not
	 * implement the interface, so each use is null-checked.
	 */
	private LoadingListener mLoadingListener;
	private CustomPositionsOrdersAdapter mCustomPositionsOrdersAdapter;
	/**
	 * Non-null means asset mode: only positions with this symbol are listed, and no account-wide
	 * total is shown.
	 */
	private Asset mAsset;

	private ObservableListView observableListView;
	/**
	 * Handed to the adapter at construction and on each refresh; it is cleared and refilled in
	 * place rather than replaced.
	 */
	private ArrayList<Position> mOpenPositionsArray = new ArrayList<Position>();

	private ViewGroup listViewHeader;
	private TextView emptyLayout;
	/**
	 * The position last sent for closing, read from the data manager by deal id in close.
	 */
	private Position mOpenPosition;
	private TextView mLastColumn;
	private TextView tvPNL;
	private ViewGroup pnlContainer;
	private IShowChartListener mIShowChartListener;
	private IOnSizeChangeListener mIOnSizeChangeListener;

	public static OpenPositionsFragment newInstance()
	{
		OpenPositionsFragment fragment = new OpenPositionsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static OpenPositionsFragment newInstance(final String symbol)
	{
		OpenPositionsFragment fragment = new OpenPositionsFragment();
		Bundle args = new Bundle();
		args.putString("extra.symbol", symbol);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String gui = null;

		if (savedInstanceState != null)
		{
			// A recreated fragment reads the symbol from saved state, which onSaveInstanceState
			// writes only in asset mode. A missing or empty symbol leaves mAsset null and selects
			// the all-positions mode.
			gui = savedInstanceState.getString("extra.symbol");
		}
		else if (getArguments() != null)
		{
			gui = getArguments().getString("extra.symbol");
		}

		if (!TextUtils.isEmpty(gui))
		{
			mAsset = getDataManager().getAssets().get(gui);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.positions_list_with_header, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ViewStub headerStub = (ViewStub)view.findViewById(R.id.headerStub);
		// The stub's layout must be set before it is inflated further down.
		headerStub.setLayoutResource(mAsset != null ? R.layout.positions_header_for_assets : R.layout.open_positions_header);

		ViewStub pnlStub = (ViewStub)view.findViewById(R.id.pnlStub);
		// In all-positions mode the profit-and-loss stub is inflated and pnlContainer bound. In
		// asset mode the stub is hidden and pnlContainer stays null, which setListVisibility
		// checks for.
		if (mAsset == null)
		{
			pnlStub.setLayoutResource(R.layout.positions_pnl_content);
			pnlStub.inflate();

			pnlContainer = (ViewGroup)view.findViewById(R.id.PNLContainer);
		}
		else
		{
			pnlStub.setVisibility(View.GONE);
		}
		listViewHeader = (ViewGroup)headerStub.inflate();

		// Looked up after both stubs are inflated, so views inside the inflated layouts can be
		// found. The column shows the PNL label followed by the account currency symbol in
		// parentheses.
		mLastColumn = (TextView)view.findViewById(R.id.tvLastColumn);
		mLastColumn.setText(getResourceManager().getResource(getActivity(), R.string.mo_pnl) + " " + "(" + getStateManager().getActiveAccountCurrencySymbol(getActivity()) + ")");

		emptyLayout = (TextView)view.findViewById(R.id.emptyLayout);
		int textId = mAsset != null ? R.string.mo_empty_position_tab_asset_page : R.string.mo_no_open_posiitons;
		emptyLayout.setText(getResourceManager().getResource(mContext, textId));

		tvPNL = (TextView)view.findViewById(R.id.tvPNL);

		initPositionsListView(view);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// These subscriptions must match exactly those removed in onPause, including the symbol in
		// asset mode.
		if (mAsset == null)
		{
			getNotificationsManager().on(NotificationsManager.NotificationType.AccountStatus, this);
			getNotificationsManager().on(NotificationsManager.NotificationType.Positions, this);

			refreshPNL();
		}
		else
		{
			getNotificationsManager().on(NotificationsManager.NotificationType.AssetPositions, mAsset.getSymbol(), this);
		}

		// Refreshes once on resume, because no notifications arrive while paused.
		refreshData();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (mAsset == null)
		{
			getNotificationsManager().off(NotificationsManager.NotificationType.AccountStatus, this);
			getNotificationsManager().off(NotificationsManager.NotificationType.Positions, this);
		}
		else
		{
			getNotificationsManager().off(NotificationsManager.NotificationType.AssetPositions, mAsset.getSymbol(), this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (mAsset != null)
		{
			outState.putString("extra.symbol", mAsset.getSymbol());
		}

		// Clears the target fragment before the base class saves state, so no target reference is
		// written into outState.
		setTargetFragment(null, 0);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onAttachToContext(Context context)
	{
		super.onAttachToContext(context);

		// Each callback is optional, and the host is tested for each interface separately.
		if (context instanceof IShowChartListener)
		{
			mIShowChartListener = (IShowChartListener)context;
		}

		if (context instanceof IOnSizeChangeListener)
		{
			mIOnSizeChangeListener = (IOnSizeChangeListener)context;
		}

		if (context instanceof LoadingListener)
		{
			mLoadingListener = (LoadingListener)context;
		}
	}

	@Override
	public void onCloseClicked(String dealId)
	{
		close(dealId);
	}

	@Override
	public void onDealClicked(String dealId)
	{
		getDialogManager().showEditPosition((AppCompatActivity)getActivity(), dealId);
	}

	@Override
	public void onNotificationReceived(NotificationsManager.NotificationType type)
	{
		switch (type)
		{
			case AccountStatus:
				refreshPNL();
				break;
			case Positions:
			case AssetPositions:
			case Symbol:
				refreshData();
				break;
		}
	}

	@Override
	public void onConnectorCallDone(ConnectorResponse response)
	{
		// The loading panel shown by close is hidden whether the call succeeded or failed.
		if (mLoadingListener != null)
		{
			mLoadingListener.onSetLoadingPanelVisibility(false);
		}

		// On error the message goes to the close-error dialog, and the response data is not read.
		if (response.getError() != null)
		{
			showCloseErrorDialog(response.getError().getMessage());
			return;
		}

		// Only close responses are handled here; other qualifiers are ignored.
		switch (response.getQualifier())
		{
			case ClosePositionResponse:
				handleClosePosition((OpenPositionResponseData)response.getData());
				break;
		}
	}

	private void initPositionsListView(View view)
	{
		observableListView = (ObservableListView)view.findViewById(R.id.observableListView);

		if (mIOnSizeChangeListener != null)
		{
			observableListView.setIOnSizeChangeListener(mIOnSizeChangeListener);
		}

		observableListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		mCustomPositionsOrdersAdapter = new CustomPositionsOrdersAdapter(mContext, mOpenPositionsArray, OrderType.Market, mAsset != null, this, mIShowChartListener);
		observableListView.setAdapter(mCustomPositionsOrdersAdapter);

		observableListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				// Any non-idle state, whether touch scrolling or flinging, counts as scrolling; 0
				// is AbsListView.SCROLL_STATE_IDLE.
				mCustomPositionsOrdersAdapter.setIsScrolling(scrollState != 0);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
	}

	private void refreshData()
	{
		updateOpenPositionsArray();
		updateList();
	}

	private void refreshPNL()
	{
		// tvPNL is null before onViewCreated has run, or if the inflated layout has no such view;
		// in both cases nothing is updated.
		if (tvPNL == null)
		{
			return;
		}

		double openPNL = getDataManager().getAccountStatus().getOpenPNL();

		tvPNL.setText(MiscUtils.getDisplayValue(openPNL, MiscUtils.ValueType.ABC, true));

		MiscUtils.setPositiveNegativeColor(tvPNL, openPNL, R.color.table_positions_pnl_label_color);
	}

	private void updateOpenPositionsArray()
	{
		// Cleared and refilled in place, since the adapter was built around this same list.
		mOpenPositionsArray.clear();

		ArrayList<Position> items = new ArrayList<Position>();
		items.addAll(getDataManager().getOpenPositions().values());

		if (mAsset != null)
		{
			for (Position position : items)
			{
				if (position.getSymbol().equals(mAsset.getSymbol()))
				{
					mOpenPositionsArray.add(position);
				}
			}
		}
		else
		{
			mOpenPositionsArray.addAll(items);
		}

		// Sorts by numeric display id, largest first: ids "7", "12" and "9" come out as 12, 9, 7.
		// A display id that is not a decimal number makes Long.valueOf throw
		// NumberFormatException.
		Collections.sort(mOpenPositionsArray, new Comparator<Position>()
		{
			@Override
			public int compare(Position lhs, Position rhs)
			{
				long comp1Val = Long.valueOf(lhs.getDisplayId());
				long comp2Val = Long.valueOf(rhs.getDisplayId());
				return comp1Val == comp2Val ? 0 : (comp1Val < comp2Val ? 1 : -1);
			}
		});
	}

	private void updateList()
	{
		mCustomPositionsOrdersAdapter.setPositionsOrdersArray(mOpenPositionsArray);
		setListVisibility();
	}

	private void setListVisibility()
	{
		// An empty list hides the list, its header and the total row, and shows the empty-state
		// text; a non-empty list does the reverse.
		int listVisibility = (mOpenPositionsArray.isEmpty()) ? View.GONE : View.VISIBLE;
		int emptyVisibility = (mOpenPositionsArray.isEmpty()) ? View.VISIBLE : View.GONE;
		observableListView.setVisibility(listVisibility);
		listViewHeader.setVisibility(listVisibility);
		emptyLayout.setVisibility(emptyVisibility);
		if (pnlContainer != null)
		{
			pnlContainer.setVisibility(listVisibility);
		}
	}

	private void close(String dealId)
	{
		mOpenPosition = getDataManager().getOpenPositions().get(dealId);
		// A deal that is no longer open is ignored: no loading panel is shown and no request is
		// sent.
		if (mOpenPosition == null)
		{
			return;
		}

		Quote quote = getDataManager().getQuotes().get(mOpenPosition.getSymbol());

		Order closeOrder = new Order(OrderType.Market, getStateManager().getActiveAccountGUID(getActivity()));
		// A buy is closed at the bid and a sell at the ask. The position's PNL, the account
		// currency, the quote id and the PNL conversion quote id are copied onto the order.
		closeOrder.setPrice(mOpenPosition.getSide() == OrderSide.Buy ? quote.getBidValue() : quote.getAskValue());
		closeOrder.setPNL(mOpenPosition.getPNL());
		closeOrder.setPNLCurrency(getStateManager().getActiveAccountCurrency(getActivity()));
		closeOrder.setQuoteGUID(quote.getGUID());
		closeOrder.setPnlConvertQuoteId(mOpenPosition.getPNLConverteQuoteId());

		// Shown just before the request; onConnectorCallDone hides it again when the response
		// arrives, since this fragment is passed as the call listener.
		if (mLoadingListener != null)
		{
			mLoadingListener.onSetLoadingPanelVisibility(true);
		}

		getAppManager().closePosition(getActivity(), mOpenPosition.getGUID(), closeOrder, this);
	}

	@Override
	public void onDialogDismissed(Dialog dialog)
	{
	}

	private void showCloseErrorDialog(String errorMessage)
	{
		getDialogManager().showClosePositionErrorDialog(getActivity(), errorMessage, OrderType.Market, null);
	}

	private void handleClosePosition(final OpenPositionResponseData closePositionResponseData)
	{
		// Only a market-type position in the response is forwarded, and only to a MainActivity or
		// OpenPositionLimitOrdersActivity host; any other host gets no notice.
		if (closePositionResponseData.getPosition().getType().equals(OrderType.Market))
		{
			if (getActivity() instanceof MainActivity)
			{
				((MainActivity)getActivity()).onPositionClosed(closePositionResponseData.getPosition());
			}
			else if (getActivity() instanceof OpenPositionLimitOrdersActivity)
			{
				((OpenPositionLimitOrdersActivity)getActivity()).onPositionClosed(closePositionResponseData.getPosition());
			}
		}
	}

	/**
	 * These ClosePositionDialogListener callbacks do nothing here; close results are handled
	 * through onConnectorCallDone instead.
	 */
	@Override
	public void onCloseError(ConnectorError error)
	{

	}

	@Override
	public void onCloseSuccess(Position position)
	{

	}

	@Override
	public void onCloseAllSuccess(ExecutionReportResponseData executionReportResponseData)
	{

	}
}
