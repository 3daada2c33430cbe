package com.elladex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.utils.FontUtils;

import java.util.ArrayList;

/**
 * A string spinner adapter that draws its rows, closed and dropped down, in the app's default font
 * instead of the system one. The item layouts must have a TextView as their root.
 */
public class SpinnerFontChangerAdapter extends ArrayAdapter<String> {

    private boolean mIsCentered = false;

    public SpinnerFontChangerAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        applyStyle(view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        applyStyle(view);
        return view;
    }

    /**
     * Centres the rows' text; otherwise the layouts' own gravity is kept.
     */
    public void setCentered(boolean isCentered) {
        mIsCentered = isCentered;
        notifyDataSetChanged();
    }

    private void applyStyle(TextView view) {
        view.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_regular));
        if (mIsCentered) {
            view.setGravity(Gravity.CENTER);
        }
    }
}
