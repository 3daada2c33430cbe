package com.elladex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.PaymentMethod;
import com.elladex.utils.FontUtils;

import java.util.ArrayList;

/**
 * Lists the deposit payment methods by name. getItem returns the PaymentMethod itself, which the
 * spinner's selection listener reads.
 */
public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod> {

    public PaymentMethodAdapter(Context context, ArrayList<PaymentMethod> paymentMethods) {
        super(context, R.layout.input_simple_spinner_item, paymentMethods);
        setDropDownViewResource(R.layout.input_dropdown_spinner_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        bind(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        bind(view, position);
        return view;
    }

    /**
     * ArrayAdapter writes the item's toString; the row shows the method's name instead.
     */
    private void bind(TextView view, int position) {
        PaymentMethod paymentMethod = getItem(position);
        view.setText(paymentMethod != null ? paymentMethod.getPaymentName() : "");
        view.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_regular));
    }
}
