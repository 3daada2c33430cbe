/*
 * String spinner adapter that right-aligns the closed spinner's text in right-to-left layouts and
 * records whether its drop-down has been shown. A reverse string map passed at construction is
 * kept only to hand back through getReverseArray.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elladex.utils.MiscUtils;

import java.util.HashMap;
import java.util.List;

public class SpinnerAppropriatenessAdapter extends ArrayAdapter<String> {

    /**
     * True until the first drop-down row is built, or again after setDefault(true).
     */
    private boolean mIsDefault = true;
    private HashMap<String, String> mReverseArray;

    public SpinnerAppropriatenessAdapter(Context context, int textViewResourceId,
            List<String> objects, HashMap<String, String> reverseArray) {
        super(context, textViewResourceId, objects);

        mReverseArray = reverseArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);

        boolean isRTL = MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(
                getContext());

        // Left-to-right layouts keep the gravity the base adapter's view already has.
        if (isRTL) {
            v.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Building any drop-down row clears the default flag, so callers can tell the list has
        // been opened.
        if (isDefault()) {
            mIsDefault = false;
        }
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        return v;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    public HashMap<String, String> getReverseArray() {
        return mReverseArray;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public boolean isDefault() {
        return mIsDefault;
    }
}
