package com.elladex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.utils.FontUtils;

import java.util.ArrayList;

/**
 * The display values of an e-wallet selection field. It starts empty; SelectionField fills it with
 * setData and then calls notifyDataSetChanged.
 */
public class SelectionFieldSpinnerAdapter extends ArrayAdapter<String> {

    public SelectionFieldSpinnerAdapter(Context context) {
        super(context, R.layout.input_simple_spinner_item);
        setDropDownViewResource(R.layout.input_dropdown_spinner_item);
    }

    /**
     * Replaces the values. Change notification is left to the caller's notifyDataSetChanged.
     */
    public void setData(ArrayList<String> data) {
        setNotifyOnChange(false);
        clear();
        addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_regular));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_regular));
        return view;
    }
}
