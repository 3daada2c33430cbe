/*
 * Shows a confirmation dialog for cancelling one pending order, and sends the cancellation through
 * the app manager's close-position call. newInstance stores the order and position GUID in the
 * fragment arguments. onCreate reads them back, and onCreateView fills a detail frame and wires
 * the accept button to deleteOrder. The result arrives in onConnectorCallDone. An error opens a
 * retry dialog: approving it sends the same request again, and dismissing it also closes this
 * fragment. A ClosePositionResponse goes to the listener given to setListener, which must be set
 * before a successful response arrives because it is called directly.
 */
package com.elladex.ui.trading.orders;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DeleteOrderDialogListener;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.DialogManager;
import com.elladex.models.Order;
import com.elladex.models.enums.OrderSide;
import com.elladex.ui.base.dialogs.ConfirmationDialogFragment;
import com.elladex.ui.views.SmartTextView;

public class DeleteOrderDialogFragment extends ConfirmationDialogFragment implements ConnectorCallListener, NotificationReceivedListener {

	/**
	 * Order shown in the dialog and sent in the close request; read from the arguments in
	 * onCreate.
	 */
	private Order mOrder;
	private DeleteOrderDialogListener mDeleteOrderDialogListener;
	/**
	 * GUID of the position the close request targets; never null after onCreate.
	 */
	private String mPositionGuid;

	public static DeleteOrderDialogFragment newInstance(SpannableString dialogTitle, SpannableString dialogText, SpannableString dialogSubTitle, Order order, String positionGuid) {
		DeleteOrderDialogFragment fragment = new DeleteOrderDialogFragment();
		// The base class builds the bundle with the title, subtitle and text, and the order and
		// GUID are added under the keys that onCreate reads.
		Bundle args = setDefaultArgumentsMethod(true, true, false, dialogTitle, dialogSubTitle, dialogText);
		
		args.putParcelable("DIALOG_ORDER", order);
		args.putString("DIALOG_POSITION_GUID", positionGuid);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		mOrder = (Order) args.getParcelable("DIALOG_ORDER");
		// A missing key or a stored null both yield an empty string here, so deleteOrder never
		// sends a null GUID.
		mPositionGuid = args.getString("DIALOG_POSITION_GUID", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root;
		
		// Pins the dialog window to the top of the screen, centred horizontally.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
		root = getBaseView(inflater, container);

		// Without an order the content stub is never inflated, so only the base view with its
		// accept button appears.
		if (mOrder != null) {
				
			ViewStub stub = (ViewStub) root.findViewById(R.id.vs_content);
			stub.setLayoutResource(R.layout.frame_delete_order);
			View inflated = stub.inflate();
				
			SmartTextView smartTextTitle = (SmartTextView) inflated.findViewById(R.id.stv_delete_order_title);
			smartTextTitle.setText(mOrder.getSymbol());
			
			SmartTextView smartTextText = (SmartTextView) inflated.findViewById(R.id.stv_delete_order_direction_text);
			// Buy shows the buy label; any other side falls through to the sell label.
			smartTextText.setText(getResourceManager().getResource(getActivity(), mOrder.getSide() == OrderSide.Buy ? R.string.mo_buy : R.string.mo_sell));
			
			SmartTextView smartTextDate = (SmartTextView) inflated.findViewById(R.id.stv_delete_order_rate_text);
			smartTextDate.setText(String.valueOf(mOrder.getPrice()));
		}

		// The accept button belongs to the base view, so it is wired whether or not an order was
		// supplied.
		View confirmButton = root.findViewById(R.id.btn_dialog_accept);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteOrder();
			}
		});
		
		return root;
	}
	
	private void deleteOrder() {		
		// Passing this as the callback routes the result back to onConnectorCallDone, including
		// results of retries.
		getAppManager().closePosition(getActivity(), mPositionGuid, mOrder, this);
	}

	@Override
	public void onConnectorCallDone(ConnectorResponse response) {
		if (response.getError() != null) {
			// The error dialog's dismiss and approve paths map to closing this fragment and
			// repeating the request.
			DialogManager.getInstance().showDeleteOrderErrorDialog(getActivity(), response.getError().getMessage(), new DialogApprovedDismissedListener() {				
				@Override
				public void onDialogDismissed(Dialog dialog) {
					dismiss();
				}
				@Override
				public void onDialogApproved(Dialog dialog) {
					// Repeats the request with the same GUID and order that just failed.
					deleteOrder();
				}
			});
			return;
		}
		// Only ClosePositionResponse is acted on; any other qualifier is ignored without
		// dismissing the dialog.
		switch (response.getQualifier()) {
			case ClosePositionResponse:
				handleDeleteOrder((OpenPositionResponseData)response.getData());
				break;
		}
	}
	
	private void handleDeleteOrder(OpenPositionResponseData data) {
		// Hands the position carried in the response to the listener.
		mDeleteOrderDialogListener.onDeleteSuccess(data.getPosition());
	}

	public void setListener(DeleteOrderDialogListener deleteOrderDialogListener) {
		this.mDeleteOrderDialogListener = deleteOrderDialogListener;
	}
}
