/*
 * Shows saved payment accounts as spinner rows, each with a card-type image and a masked card
 * number. getView and getDropDownView both delegate to getRowView, which differs only in forcing
 * black text for drop-down rows. The card type comes from the payment method that the app's data
 * manager maps to each account's method id. setAccountList swaps the backing list that getCount,
 * getItem and getRowView all read.
 */
package com.elladex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;

import java.util.ArrayList;

public class PaymentAccountsAdapter extends ArrayAdapter<PaymentAccount> {

    private Context mContext;
    /**
     * Backing list read by getCount, getItem and getRowView; replaced wholesale by setAccountList.
     */
    ArrayList<PaymentAccount> mPaymentAccounts;

    public PaymentAccountsAdapter(Context context, int textViewResourceId,
            ArrayList<PaymentAccount> paymentAccounts) {
        super(context, textViewResourceId, paymentAccounts);

        mContext = context;
        mPaymentAccounts = paymentAccounts;
    }

    @Override
    public int getCount() {
        return mPaymentAccounts.size();
    }

    @Override
    public PaymentAccount getItem(int position) {
        return mPaymentAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it follows the row's place in the list rather than the
        // account.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent, true);
    }

    public void setAccountList(ArrayList<PaymentAccount> paymentAccounts) {
        // A null list is ignored, keeping the current rows and skipping the refresh.
        if (paymentAccounts != null) {
            mPaymentAccounts = paymentAccounts;
            notifyDataSetChanged();
        }
    }

    private View getRowView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        View rowView;
        // The image and number are set on every call below, so a recycled row does not keep the
        // previous account's image or number.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.deposit_credit_card_item, parent, false);
        } else {
            rowView = convertView;
        }

        ImageView imgCardType = (ImageView) rowView.findViewById(R.id.imgCardType);
        TextView txtCardNumber = (TextView) rowView.findViewById(R.id.txtCardNumber);

        PaymentAccount paymentAccount = mPaymentAccounts.get(position);
        // Looks up the account's method by its method id; an id with no entry yields null, which
        // falls back to the Visa image below.
        PaymentMethod paymentMethod = MiscUtils.getApp(mContext).getDataManager().getPaymentMethods().
                get(paymentAccount.getMethodId());

        if (paymentMethod != null) {
            imgCardType.setImageResource(ResourceUtils.getCreditCardAsset(paymentMethod.getCreditCardType()));
        } else {
            imgCardType.setImageResource(R.drawable.card_visa);
        }
        // Only the stored number is shown after three masked groups, e.g. a stored "1234" displays
        // as "**** **** **** 1234".
        txtCardNumber.setText("**** **** **** " + paymentAccount.getDetails().getNumber());

        // Drop-down rows get black text; rows in the closed spinner keep the layout's color.
        if (isDropDown) {
            txtCardNumber.setTextColor(Color.BLACK);
        }

        return rowView;
    }
}
