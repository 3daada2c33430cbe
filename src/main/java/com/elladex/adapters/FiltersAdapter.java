/*
 * Shows asset categories as filter rows, each labelled with the category's display name in upper
 * case. The row whose key matches the category of the DataManager's current filter gets the bolder
 * font, and every other row gets the normal font. The selection is read on every bind, so calling
 * notifyDataSetChanged after the filter changes restyles the rows.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elladex.R;
import com.elladex.models.AssetCategory;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class FiltersAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<AssetCategory> mCategories = new ArrayList<>();
    private String mFontName;
    private String mSelectedFontName;

    public FiltersAdapter(Context context, ArrayList<AssetCategory> categories) {
        this.mContext = context;
        this.mCategories = categories;
        this.mInflater = LayoutInflater.from(context);
        // Both font names are read once from string resources and chosen per row in getView.
        this.mFontName = context.getString(R.string.filter_item_font);
        this.mSelectedFontName = context.getString(R.string.filter_item_bolder_font);
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public AssetCategory getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HolderRow item;

        if(row == null) {
            row = mInflater.inflate(R.layout.filter_item, null);
            item = new HolderRow();
            row.setTag(item);
        } else {
            item = (HolderRow) row.getTag();
        }

        AssetCategory assetCategory = getItem(position);

        // A null category leaves the row, possibly a recycled one, showing whatever it had before.
        if (assetCategory == null) {
            return row;
        }

        AssetCategory currentCategory = MiscUtils.getApp(mContext).getDataManager().getFilter(mContext).getCategory();
        // Matching is by key, so another AssetCategory object with the same key still counts as
        // selected.
        boolean isSelectedCategory = assetCategory.getKey().equals(currentCategory.getKey());

        // Example: if the current filter's category has the same key as this row's, the
        // upper-cased name uses mSelectedFontName.
        item.txtName = LayoutUtils
                .extract(mContext, row, R.id.txtName, assetCategory.getDisplayName().toUpperCase(),
                        isSelectedCategory ? mSelectedFontName : mFontName);

        return row;
    }

    public class HolderRow {
        public SmartTextView txtName;
    }
}
