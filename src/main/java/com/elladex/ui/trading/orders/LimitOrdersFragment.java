/*
 * Lists the user's pending limit orders, either all of them or only those for one asset symbol,
 * and cancels them on request. onCreate takes the symbol from saved state or the arguments. The
 * symbol then chooses the header layout, the empty-list text, the notifications subscribed in
 * onResume and removed in onPause, and the filter in updateLimitOrdersArray. Each notification
 * rebuilds the list from the data manager, sorts it newest first and switches between the list and
 * the empty view. Closing builds a limit Order from the cached position and quote. The response
 * hides the loading panel, then opens a retry dialog or reports the deleted position to the host
 * activity.
 */
package com.elladex.ui.trading.orders;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.IOnSizeChangeListener;
import com.elladex.listeners.LoadingListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.IShowChartListener;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.positions.CloseAllPositionsDialog;
import com.elladex.ui.views.ObservableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LimitOrdersFragment extends BaseFragment implements DealEntryActionsListener, ConnectorCallListener, ClosePositionDialogListener, NotificationReceivedListener, DialogDismissedListener {

	private ObservableListView observableListView;
	
	private ViewGroup listViewHeader;

	private TextView emptyLayout;
	
	/**
	 * Same list instance the adapter is built with; it is cleared and refilled in place on every
	 * refresh.
	 */
	private ArrayList<Position> mLimitOrdersArray = new ArrayList<Position>();

	private CustomPositionsOrdersAdapter mCustomPositionsOrdersAdapter;

	private IOnSizeChangeListener mIOnSizeChangeListener;
	private IShowChartListener mIShowChartListener;
	private LoadingListener mLoadingListener;
	private Asset mAsset;
	/**
	 * Order from the most recent close attempt; the retry dialog reads it to try again.
	 */
	private Position mLimitOrder;

	public static LimitOrdersFragment newInstance() {

		LimitOrdersFragment limitOrdersPageFragment = new LimitOrdersFragment();
		Bundle args = new Bundle();
		limitOrdersPageFragment.setArguments(args);
		return limitOrdersPageFragment;
	}

	public static LimitOrdersFragment newInstance(String symbol) {

		LimitOrdersFragment limitOrdersPageFragment = new LimitOrdersFragment();
		Bundle args = new Bundle();
		args.putString("extra.symbol", symbol);
		limitOrdersPageFragment.setArguments(args);
		return limitOrdersPageFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String assetSymbol = null;
		// Saved state takes priority over the arguments. A saved bundle without a symbol keeps
		// all-orders mode even if the arguments carried one.
		if (savedInstanceState != null) {
			assetSymbol = savedInstanceState.getString("extra.symbol");
		}else if(getArguments() != null){
			assetSymbol = getArguments().getString("extra.symbol");
		}
		
		if (!TextUtils.isEmpty(assetSymbol)) {
			// If the lookup yields null, mAsset stays null and the fragment runs in all-orders
			// mode.
			mAsset = (Asset) getDataManager().getAssets().get(assetSymbol);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.positions_list_with_header, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewStub header = (ViewStub) view.findViewById(R.id.headerStub);
		if (mAsset != null) {
			header.setLayoutResource(R.layout.positions_header_for_assets);
		}else{
			header.setLayoutResource(R.layout.open_positions_header);
		}
		// The inflated header is kept so setListVisibility can hide it together with the list.
		listViewHeader = (ViewGroup)header.inflate();
		
		
		// Relabels the last header column to show the order rate.
		TextView rate = (TextView) view.findViewById(R.id.tvLastColumn);
		rate.setText(getResourceManager().getResource(mContext, R.string.mo_order_rate));
		
		emptyLayout = (TextView)view.findViewById(R.id.emptyLayout);
		int emptyText = mAsset != null ? R.string.mo_empty_order_tab_asset_page : R.string.mo_no_limit_orders;
		emptyLayout.setText(getResourceManager().getResource(mContext, emptyText));
		
		initOrdersListView(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// All-orders mode listens to global quote and order events, and asset mode only to events
		// for its symbol. These pairs must match the ones removed in onPause.
		if (mAsset == null) {		
			getNotificationsManager().on(NotificationsManager.NotificationType.Quotes, this);
			getNotificationsManager().on(NotificationsManager.NotificationType.Orders, this);
		}else{
			getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mAsset.getSymbol(), this);
			getNotificationsManager().on(NotificationsManager.NotificationType.AssetOrders, mAsset.getSymbol(), this);
		}
		
		// Rebuilds on resume because events that fire while paused are not received.
		refreshData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mAsset == null) {			
			getNotificationsManager().off(NotificationsManager.NotificationType.Quotes, this);
			getNotificationsManager().off(NotificationsManager.NotificationType.Orders, this);			
		}else{
			getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mAsset.getSymbol(), this);
			getNotificationsManager().off(NotificationsManager.NotificationType.AssetOrders, mAsset.getSymbol(), this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only asset mode writes the symbol. In all-orders mode onCreate then reads null from the
		// saved bundle and stays in all-orders mode.
		if (mAsset != null) {
			outState.putString("extra.symbol", mAsset.getSymbol());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onAttachToContext(Context context) {
		super.onAttachToContext(context);

		// Each host callback is optional and kept only if the context implements it. They are
		// resolved at attach time, before initOrdersListView reads them.
		if (context instanceof IShowChartListener) {
			mIShowChartListener = (IShowChartListener) context;
		}
		
		if (context instanceof IOnSizeChangeListener) {
			mIOnSizeChangeListener = (IOnSizeChangeListener) context;
		}
		
		if (context instanceof LoadingListener) {
			mLoadingListener = (LoadingListener) context;
		}
	}

	@Override
	public void onCloseClicked(String dealId) {
		close(dealId);
	}

	@Override
	public void onDealClicked(String dealId) {
		// Tapping a row opens the edit-order dialog for that deal rather than closing it.
		getDialogManager().showEditOrder((AppCompatActivity) getActivity(), dealId, false);
	}

	@Override
	public void onNotificationReceived(NotificationsManager.NotificationType notification) {
		// All four subscribed types lead to a full rebuild, and any other type is ignored.
		switch (notification) {
		case Quotes:
		case Symbol:
		case Orders:
		case AssetOrders:
			refreshData();
		default:
			break;
		}
	}

	@Override
	public void onConnectorCallDone(ConnectorResponse response) {
		// The loading panel shown in close is hidden for every result, success or error.
		if(mLoadingListener != null){
			mLoadingListener.onSetLoadingPanelVisibility(false);
		}
		
		if (response.getError() != null) {
			showCloseErrorDialog(response.getError().getMessage());
			return;
		}
		
		switch (response.getQualifier()) {
		
			case ClosePositionResponse:
				handleDeleteOrder((OpenPositionResponseData) response.getData());
				break;
		}
	}
	
	@Override
	public void onCloseError(ConnectorError error) {
	}

	@Override
	public void onCloseSuccess(Position position) {
	}

	@Override
	public void onCloseAllSuccess(ExecutionReportResponseData data) {
		showCloseAllSuccessDialog(data);
	}

	@Override
	public void onDialogDismissed(Dialog dialog) {
		
	}
	
	private void initOrdersListView(View view) {
		observableListView = (ObservableListView)view.findViewById(R.id.observableListView);
		if (mIOnSizeChangeListener != null) {
			observableListView.setIOnSizeChangeListener(mIOnSizeChangeListener);
		}		
		
		observableListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// The boolean tells the adapter whether the list is filtered to one asset; the adapter
		// shares mLimitOrdersArray.
		mCustomPositionsOrdersAdapter = new CustomPositionsOrdersAdapter(mContext, mLimitOrdersArray, OrderType.Limit, mAsset != null, this, mIShowChartListener);
		
		observableListView.setAdapter(mCustomPositionsOrdersAdapter);
		observableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Any non-idle scroll state, touch or fling, counts as scrolling for the adapter.
				mCustomPositionsOrdersAdapter.setIsScrolling(scrollState != SCROLL_STATE_IDLE);
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void refreshData() {
		updateLimitOrdersArray();
		updateList();
	}
	
	private void updateLimitOrdersArray(){		
		// Clearing first means each refresh reflects only the current contents of the data
		// manager.
		mLimitOrdersArray.clear();
		
		ArrayList<Position> arrayToUse = new ArrayList<Position>();
		arrayToUse.addAll(getDataManager().getOrders().values());

		if (mAsset != null) {
			for (Position p : arrayToUse) {
				// Exact symbol match; orders for other symbols are dropped in asset mode.
				if (p.getSymbol().equals(mAsset.getSymbol())) {
					mLimitOrdersArray.add(p);
				}
			}
		} else {
			mLimitOrdersArray.addAll(arrayToUse);
		}
		// Newest first: descending by numeric display id
		Collections.sort(mLimitOrdersArray, new Comparator<Position>() {
			@Override
			public int compare(Position position0, Position position1) {
				// Display ids are parsed as longs, so a non-numeric id throws. Example: ids 12, 7
				// and 30 sort as 30, 12, 7. Returning fixed -1, 0 or 1 avoids the overflow that
				// subtracting two longs could cause.
				long displayId0 = Long.valueOf(position0.getDisplayId());
				long displayId1 = Long.valueOf(position1.getDisplayId());
				if (displayId0 == displayId1) {
					return 0;
				} else if (displayId0 < displayId1) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	
	private void updateList(){
		// The adapter gets the refreshed list before the visibility switch below.
		mCustomPositionsOrdersAdapter.setPositionsOrdersArray(mLimitOrdersArray);		
		setListVisibility();
	}
	
	private void setListVisibility() {
		// An empty list hides both the list and its header and shows the empty text instead.
		int listVisibility = mLimitOrdersArray.isEmpty() ? View.GONE : View.VISIBLE;
		int emptyVisibility = mLimitOrdersArray.isEmpty() ? View.VISIBLE : View.GONE;

		observableListView.setVisibility(listVisibility);
		listViewHeader.setVisibility(listVisibility);
		emptyLayout.setVisibility(emptyVisibility);
	}
	
	private void showCloseAllSuccessDialog(ExecutionReportResponseData data) {
		getDialogManager().showCloseAllPositionSuccessDialog(getActivity(), data, CloseAllPositionsDialog.CloseAllType.AllOrders, this);
	}
	
	private void close(final String dealId) {
		
		// An unknown deal id returns early, before the loading panel is shown or a request is
		// sent.
		mLimitOrder = (Position) getDataManager().getOrders().get(dealId);
		if (mLimitOrder == null)
			return;

		Order order = new Order(OrderType.Limit, getStateManager().getActiveAccountGUID(getActivity()));
		// Needs a cached quote for the order's symbol; the Order carries that quote's GUID.
		order.setQuoteGUID(((Quote) getDataManager().getQuotes().get(mLimitOrder.getSymbol())).getGUID());
		order.setPNL(mLimitOrder.getPNL());
		order.setPNLCurrency(getStateManager().getActiveAccountCurrency(getActivity()));
		// Profit-and-loss values and the conversion quote id are copied from the cached position
		// into the request.
		order.setPnlConvertQuoteId(mLimitOrder.getPNLConverteQuoteId());

		if (mLoadingListener != null) {
			mLoadingListener.onSetLoadingPanelVisibility(true);
		}
		
		// The request targets the position GUID, and its result comes back to onConnectorCallDone.
		getAppManager().closePosition(getActivity(), mLimitOrder.getGUID(), order, this);
	}
	
	private void showCloseErrorDialog(String errorMessage) {
		getDialogManager().showDeleteOrderErrorDialog(getActivity(), errorMessage, new DialogApprovedDismissedListener() {
			
			@Override
			public void onDialogDismissed(Dialog dialog) {
			}
			
			@Override
			public void onDialogApproved(Dialog dialog) {
				// Retry calls close with the display id of the failed order, which close looks up
				// in the orders map like a deal id. Dismissing the dialog sends nothing.
				close(mLimitOrder.getDisplayId());
			}
		});
	}
	
	private void handleDeleteOrder(OpenPositionResponseData closeData) {
		// The deleted position goes to whichever of the two host activity types is present; any
		// other host gets nothing.
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).onOrderDeleted(closeData.getPosition());
		}else if(getActivity() instanceof OpenPositionLimitOrdersActivity){
			((OpenPositionLimitOrdersActivity)getActivity()).onOrderDeleted(closeData.getPosition());
		}
	}
}
