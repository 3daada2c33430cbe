/*
 * ArrayAdapter of strings for KYC lookup rows, each showing one value from the list. When isBlack
 * is set, rows use black text in the light default font. Rows are right-aligned in right-to-left
 * layouts. Every row's text view stays GONE until setIsTypeSelected(true) is called.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

import java.util.List;

public class KYCLookupsTypeAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private final List<String> mValues;
    private final LayoutInflater mInflater;
    /**
     * While false, every row's text view is GONE.
     */
    private boolean mIsSelected = false;
    /**
     * When true, each bind sets black text and the light default font on the row.
     */
    private final boolean mIsBlack;

    public KYCLookupsTypeAdapter(Context context, int resource, List<String> values, boolean isBlack) {
        super(context, resource, values);
        mContext = context;
        mValues = values;
        mInflater = LayoutInflater.from(context);
        mIsBlack = isBlack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no view is recycled; existing views are refilled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.kyc_lookup_row, parent, false);
        }
        TextView row = convertView.findViewById(R.id.KYCRowText);
        if (mIsBlack) {
            row.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            row.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_light));
        }
        row.setText(mValues.get(position));
        // Visibility follows the shared flag, so all rows are shown or hidden together.
        row.setVisibility(mIsSelected ? View.VISIBLE : View.GONE);

        if (MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(mContext)) {
            row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        return row;
    }

    /**
     * Triggers a refresh so that already bound rows pick up the new visibility.
     */
    public void setIsTypeSelected(boolean isSelected) {
        mIsSelected = isSelected;
        notifyDataSetChanged();
    }

    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public List<String> getValues() {
        return mValues;
    }
}
