/*
 * Backs a quick-search list of the symbols the caller supplies, showing each asset's name,
 * exchange code and a favorite star. setData stores the lowercase query and the matched symbols.
 * getView resolves each symbol through the data manager's asset map and highlights the first match
 * of the query in the name, or in the exchange code if the name holds none.
 */
package com.elladex.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.managers.DataManager;
import com.elladex.models.Asset;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickFindAdapter extends BaseAdapter {

    /**
     * Per-row holder stored as the row's tag; its fields are refreshed from the row on every bind.
     */
    public class HolderRow {
        public TextView txtName;
        public TextView txtExchangeCode;
        public TextView txtFavoriteIcon;
    }

    /**
     * Symbols from the last setData call; empty until then, so no row is requested before mQuery
     * is set.
     */
    private List<String> mFoundSymbols = new ArrayList<>();
    public final int MAX_RESULT_COUNT = 4;

    private String mQuery;

    private final LayoutInflater mInflater;
    private final Context mContext;
    private DataManager mDataManager;

    public QuickFindAdapter(Context context) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataManager = MiscUtils.getApp(context).getDataManager();
    }

    @Override
    public int getCount() {
        return mFoundSymbols.size();
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public Asset getItem(int pos) {
        // Returns null when the symbol has no entry in the asset map.
        return mDataManager.getAssets().get(mFoundSymbols.get(pos));
    }

    @Override
    public View getView(int pos, View viewSource, ViewGroup vg) {

        View view = viewSource;
        HolderRow holder;
        if (view == null) {
            // Inflated with no parent, so the root element's layout params from XML are not
            // applied.
            view = mInflater.inflate(R.layout.quickfind_item, null);
            holder = new HolderRow();
            view.setTag(holder);
        } else {
            holder = (HolderRow) view.getTag();
        }

        Asset item = getItem(pos);
        // A symbol with no asset leaves the row as inflated or as last bound.
        if (item == null) {
            return view;
        }

        holder.txtName = LayoutUtils.extract(view,
                R.id.txtName, item.getName());

        holder.txtExchangeCode = LayoutUtils.extract(view,
                R.id.txtExchangeCode, item.getExchangeCode());

        // The name and exchange code use different font pairs; only the first of the two fields
        // that contains the query is highlighted.
        boolean handled = setMatchedQuerySpan(holder.txtName,
                mContext.getResources().getString(R.string.search_item_font),
                mContext.getResources().getString(R.string.search_item_found_font));

        if (!handled) {
            setMatchedQuerySpan(holder.txtExchangeCode,
                    mContext.getResources().getString(R.string.dialog_text_italic_font),
                    mContext.getResources().getString(R.string.dialog_text_bolder_font));
        }

        int icon = item.getIsFavorite() ? R.string.icon_star_full : R.string.icon_star_empty;
        String favoriteIcon = mContext.getResources().getString(icon);

        // The star's glyph and its color both follow the favorite flag.
        int color = item.getIsFavorite() ? R.color.search_favorite_full_color : R.color.search_favorite_empty_color;

        holder.txtFavoriteIcon = LayoutUtils.extract(view,
                R.id.txtFavoriteIcon, favoriteIcon);
        holder.txtFavoriteIcon.setTextColor(mContext.getResources().getColor(color));

        return view;
    }

    public void setData(String searchText, List<String> items) {
        // Lowercased here because setMatchedQuerySpan compares it against lowercased text.
        mQuery = searchText.toLowerCase();
        mFoundSymbols = items;
        notifyDataSetChanged();
    }

    /**
     * Splits the text into three spans: default font before the first match, the special font over
     * the match, and default after it. Example: text "Apple" with query "pl" gives target "apple"
     * and startIndex 2, so "Ap" is default, "pl" special and "e" default. Returns false and leaves
     * the text unchanged when there is no match.
     */
    private boolean setMatchedQuerySpan(TextView txt, String defaultFont,
            String specialFont) {
        // Lowercasing both sides makes the match case-insensitive.
        String target = txt.getText().toString().toLowerCase();

        if (!target.contains(mQuery)) {
            return false;
        }

        int startIndex = target.indexOf(mQuery);

        SpannableString span = new SpannableString(txt.getText());
        CustomTypefaceSpan ctfs_normal = new CustomTypefaceSpan(FontUtils.getFont(mContext, defaultFont));
        span.setSpan(ctfs_normal, 0, startIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        CustomTypefaceSpan ctfs_bolder = new CustomTypefaceSpan(FontUtils.getFont(mContext, specialFont));
        span.setSpan(ctfs_bolder, startIndex, startIndex + mQuery.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ctfs_normal = new CustomTypefaceSpan(FontUtils.getFont(mContext, defaultFont));
        span.setSpan(ctfs_normal, startIndex + mQuery.length(), target.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        txt.setText(span);

        return true;
    }
}
