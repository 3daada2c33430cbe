/*
 * Shows closed positions as recycler rows with a side arrow, asset name, amount and units, P&L,
 * close date and time, and open and close rates. addPositions appends batches and refreshes;
 * clearPositions drops them. Each holder is an inner class that reads the adapter's position list,
 * context and click listener, and looks up the asset for each position in the app's data manager.
 * A row click reports the position's symbol and amount to the listener.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.models.Asset;
import com.elladex.models.Position;
import com.elladex.models.enums.OrderSide;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class TradingHistoryAdapter extends RecyclerView.Adapter<TradingHistoryAdapter.HolderPositionView> {

	public interface onPositionListener {
		void onPositionClicked(String symbol, double amount);
	}

	public class HolderPositionView extends RecyclerView.ViewHolder {

		/**
		 * Root row view; initializeHolder finds the child views from it.
		 */
		private final View mView;

		private TextView txtSideIcon;
		private TextView txtName;
		private TextView txtAmount;
        private TextView txtUnits;
		private TextView txtPNL;
		private TextView txtCloseDate;
		private TextView txtCloseTime;
		private TextView txtOpenRate;
		private TextView txtCloseRate;
		private GridLayout vgRoot;

		private HolderPositionView(View view) {
			super(view);

			mView = view;
		}

		/**
		 * Must run once before bindHolder, which uses these fields; onCreateViewHolder calls it
		 * right after construction.
		 */
		public void initializeHolder() {
			txtSideIcon = mView.findViewById(R.id.txtSideIcon);
			txtName = mView.findViewById(R.id.txtName);
			txtAmount = mView.findViewById(R.id.txtAmount);
            txtUnits = mView.findViewById(R.id.txtUnits);
			txtPNL = mView.findViewById(R.id.txtPNL);
			txtCloseDate = mView.findViewById(R.id.txtCloseDate);
			txtCloseTime = mView.findViewById(R.id.txtCloseTime);
			txtOpenRate = mView.findViewById(R.id.txtOpenRate);
			txtCloseRate = mView.findViewById(R.id.txtCloseRate);

			vgRoot = mView.findViewById(R.id.vgRoot);
		}

		public void bindHolder(int pos) {
			final Position cur = mPositions.get(pos);

			Asset sym = MiscUtils.getApp(mContext).getDataManager().getAssets().get(
					cur.getSymbol());
			// An asset missing from the map blanks the row's text and click listener and leaves its
			// previous background in place.
			if (sym == null) {
				txtSideIcon.setText("");
				txtName.setText("");
				txtAmount.setText("");
				txtUnits.setText("");
				txtPNL.setText("");
				txtCloseDate.setText("");
				txtCloseTime.setText("");
				txtOpenRate.setText("");
				txtCloseRate.setText("");
				vgRoot.setOnClickListener(null);
				return;
			}

			// Buy shows an up triangle, and any other side a down triangle.
			int icon = cur.getSide() == OrderSide.Buy ? R.string.icon_triangle_up :
					R.string.icon_triangle_down;
			txtSideIcon.setText(mContext.getResources().getString(icon));

			txtName.setText(sym.getName());

			txtAmount.setText(MiscUtils.getSimpleDisplayValue(
					mContext, cur.getAmount(), MiscUtils.ValueType.None, false, true, false));
            txtUnits.setText(sym.getUnits());

			txtPNL.setText(MiscUtils.getDisplayValue(cur.getPNL(), MiscUtils.ValueType.ABC, true));
			// Colors the P&L text by its value, passing the neutral alternate color as the third
			// argument.
			MiscUtils.setPositiveNegativeColor(txtPNL, cur.getPNL(), R.color.trading_neutral_alternate);

			// Date and time are both formatted from the same close-date string.
			String closeTime = cur.getCloseDate();
			txtCloseDate.setText(MiscUtils.formatDate(closeTime, true));
			txtCloseTime.setText(MiscUtils.formatTime(closeTime));

			txtOpenRate.setText(String.valueOf(cur.getPrice()));
			txtCloseRate.setText(String.valueOf(cur.getClosePrice()));

            // Alternates by adapter position: rows 0, 2, 4 get the even background and rows 1, 3,
            // 5 the odd one.
            int background = (pos % 2 == 1) ? R.drawable.positions_item_background_odd : R.drawable.positions_item_background_even;
            vgRoot.setBackgroundResource(background);

			// Position item clicked
			vgRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses cur captured at bind time, so the click reports the position this row
					// last showed.
					mListener.onPositionClicked(cur.getSymbol(), cur.getAmount());
				}
			});
		}
	}

	private ArrayList<Position> mPositions;
	private final Context mContext;
	private final onPositionListener mListener;

	public TradingHistoryAdapter(Context context, onPositionListener listener) {
		mPositions = new ArrayList<>();
		mContext = context;
		mListener = listener;
	}

	/**
	 * Only swaps in an empty list without notifying; the view updates on the next addPositions or
	 * other change notification.
	 */
	public void clearPositions() {
		mPositions = new ArrayList<>();
	}

	public void addPositions(ArrayList<Position> message) {
		// Appends rather than replaces, so repeated calls accumulate positions until
		// clearPositions.
		mPositions.addAll(message);
		notifyDataSetChanged();
	}

	@Override
	public HolderPositionView onCreateViewHolder(ViewGroup viewGroup, int i) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View convertView = inflater.inflate(R.layout.position_item_for_history, viewGroup, false);

		HolderPositionView holderPositionView = new HolderPositionView(convertView);
		holderPositionView.initializeHolder();

		return holderPositionView;
	}

	@Override
	public void onBindViewHolder(final HolderPositionView holder, final int position) {
		holder.bindHolder(position);
	}

	@Override
	public int getItemCount() {
		return mPositions.size();
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share one view type.
		return 0;
	}
}
