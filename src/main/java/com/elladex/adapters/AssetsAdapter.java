/*
 * Feeds a list of asset boxes from symbol lists held elsewhere. setSymbols, updateFilter and
 * updateUser all rebuild mFilteredSymbols, the list that adapter positions index into, and each
 * position resolves to an Asset and a Quote looked up by symbol in the DataManager. getView binds
 * name, favorite star, change, high/low, sell/buy split, and bid/ask colored by the quote's
 * changing state. A non-default color starts a half-second timer in the row holder that resets the
 * quote's state and refreshes the list, so price changes show only briefly. Taps on the star or
 * the row go to the AssetBoxActionsListener with the row's symbol.
 */
package com.elladex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.listeners.AssetBoxActionsListener;
import com.elladex.managers.DataManager;
import com.elladex.models.Asset;
import com.elladex.models.AssetCategory;
import com.elladex.models.Filter;
import com.elladex.models.Quote;
import com.elladex.models.enums.FilterType;
import com.elladex.models.enums.PositionSource;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.SearchUtils;

import java.util.ArrayList;
import java.util.Map;

public class AssetsAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    private DataManager mDataManager;
    private Filter mFilter;
    /**
     * Unfiltered source list set by setSymbols; may be null until then.
     */
    private ArrayList<String> mSymbols;
    /**
     * Symbols currently shown, in display order; getCount, getItem and getFilteredSymbol all index
     * this list.
     */
    private ArrayList<String> mFilteredSymbols = new ArrayList<>();

    private int mDefaultQuoteColor;
    private int mPositiveQuoteColor;
    private int mNegativeQuoteColor;
    /**
     * Font size and typeface passed along when drawing bid and ask values.
     */
    private float mDimension;
    private Typeface mFont;

    private AssetBoxActionsListener mListener;

    public AssetsAdapter(Context context, AssetBoxActionsListener listener, boolean isMainAdapter) {

        super();

        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(context);
        mDataManager = MiscUtils.getApp(context).getDataManager();

        // A main adapter has no filter until updateFilter is called, so it shows nothing until
        // then; others start with an all-assets filter so that setSymbols alone fills them.
        if (!isMainAdapter) {
            mFilter = new Filter(FilterType.AllAsset, "", new AssetCategory(FilterType.AllAsset.toString(), ""));
        }

        mDimension = context.getResources().getDimension(R.dimen.asset_box_current_rate_bigger_font_size);
        mFont = FontUtils.getFont(context, R.string.asset_box_current_rate_bigger_font_key);
        mDefaultQuoteColor = ContextCompat.getColor(context, R.color.asset_box_current_rate_color);
        mPositiveQuoteColor = ContextCompat.getColor(context, R.color.asset_box_sentiment_positive_color);
        mNegativeQuoteColor = ContextCompat.getColor(context, R.color.asset_box_sentiment_negative_color);
    }

    @Override
    public int getCount() {
        return mFilteredSymbols.size();
    }

    @Override
    public Asset getItem(int position) {
        // Looks the asset up by symbol on each call, so it returns null if the DataManager no
        // longer holds that symbol.
        return mDataManager.getAssets().get(mFilteredSymbols.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderRow holder;

        // A new box caches its two container views in a holder stored as the view's tag; recycled
        // boxes reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.asset_box, parent, false);
            holder = new HolderRow();
            holder.rlTradableAssetBoxContainer = (ViewGroup) convertView.findViewById(R.id.rl_tradable_asset_box_container);
            holder.rlNotTradableAssetBoxContainer = (ViewGroup) convertView.findViewById(R.id.rl_not_tradable_container);
            convertView.setTag(holder);
        } else {
            holder = (HolderRow) convertView.getTag();
        }

        Asset asset = getItem(position);
        if (asset == null) {
            return convertView;
        }

        //Asset Info
        Quote quote = mDataManager.getQuotes().get(asset.getSymbol());
        // Without a quote, a freshly inflated, unbound box is returned instead of the recycled
        // one, so values bound for another asset are not shown.
        if (quote == null) {
            convertView = mInflater.inflate(R.layout.asset_box, parent, false);
            holder = new HolderRow();
            holder.rlTradableAssetBoxContainer = (ViewGroup) convertView.findViewById(R.id.rl_tradable_asset_box_container);
            holder.rlNotTradableAssetBoxContainer = (ViewGroup) convertView.findViewById(R.id.rl_not_tradable_container);
            convertView.setTag(holder);
            return convertView;
        }

        // The remaining holder fields are refreshed on every bind rather than cached, each taking
        // whatever LayoutUtils.extract returns.
        holder.txtName = LayoutUtils.extract(convertView, R.id.txtName, asset.getName());
        holder.txtRegulationIndicator = (TextView) convertView.findViewById(R.id.txtRegulationIndicator);
        holder.txtRegulationIndicator.setVisibility(asset.isFixedMargin() ? View.VISIBLE : View.GONE);
        int resIcon = asset.getIsFavorite() ? R.string.icon_star_full : R.string.icon_star_empty;
        String strIcon = mContext.getResources().getString(resIcon);
        int resColor = asset.getIsFavorite() ? R.color.asset_box_favorite_full_color : R.color.asset_box_favorite_empty_color;

        holder.txtFavoriteIcon = LayoutUtils.extract(convertView, R.id.txtFavoriteIcon, strIcon);
        holder.txtFavoriteIcon.setTextColor(ContextCompat.getColor(mContext, resColor));
        // The symbol stored here is also what the row click listener reads back through the
        // holder.
        holder.txtFavoriteIcon.setTag(asset.getSymbol());
        holder.txtFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String symbol = String.valueOf(v.getTag());

                // Guests get the asset-click action instead of toggling a favorite.
                if (MiscUtils.getApp(mContext).getStateManager().getIsGuest()) {
                    mListener.onAssetClicked(symbol, PositionSource.AssetList, null);
                    return;
                }

                mListener.onFavoriteClicked(symbol);
            }
        });

        //Quote Info
        holder.txtChange = LayoutUtils.extract(convertView, R.id.txtChange,
                MiscUtils.getDisplayValue(quote.getChangePercentage(), MiscUtils.ValueType.Percentage, true));

        MiscUtils.setPositiveNegativeColor(holder.txtChange, quote.getChangePercentage());
        holder.txtHigh = LayoutUtils.extract(convertView, R.id.txtHigh, (quote.getHigh()));
        holder.txtLow = LayoutUtils.extract(convertView, R.id.txtLow, (quote.getLow()));

        // Sell and buy shares are shown as percentages summing to 100: a short volume of 30 shows
        // 30 sell and 70 buy.
        int sellVolume = quote.getShortVolume();
        holder.txtSell = LayoutUtils.extract(convertView, R.id.txtSellVolume,
                MiscUtils.getDisplayValue(sellVolume, MiscUtils.ValueType.Percentage, false, true));

        holder.txtBuy = LayoutUtils.extract(convertView, R.id.txtBuyVolume,
                MiscUtils.getDisplayValue(100 - sellVolume, MiscUtils.ValueType.Percentage, false, true));

        //Bid Ask handling
        int color = getChangedColor(quote.getChangingState());

        // A changed quote starts at most one reset timer per holder at a time; while that timer
        // runs, further rebinds keep the changed color without stacking timers.
        if ((color != mDefaultQuoteColor) && (!holder.mTimerStarted)) {
            holder.launchTimerForChangingColor(position, asset.getQuotePrecision(), quote.getBid(), quote.getAsk());
        }

        holder.txtBid = LayoutUtils.extract(convertView, R.id.txtBid,
                MiscUtils.quoteValueToSpannableString(quote.getBid(), asset.getQuotePrecision(), mDimension, mFont, color));

        holder.txtAsk = LayoutUtils.extract(convertView, R.id.txtAsk,
                MiscUtils.quoteValueToSpannableString(quote.getAsk(), asset.getQuotePrecision(), mDimension, mFont, color));

        //Ratio
        holder.barRatio = LayoutUtils.extract(convertView, R.id.progSellBuy, sellVolume);

        // Exactly one of the two containers is visible, chosen by whether the asset is tradable.
        holder.rlTradableAssetBoxContainer.setVisibility(asset.getIsTradable() ? View.VISIBLE : View.GONE);
        holder.rlNotTradableAssetBoxContainer.setVisibility(asset.getIsTradable() ? View.GONE : View.VISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the symbol from the favorite icon's tag through the holder, so it follows
                // whatever asset the recycled view was last bound to.
                String symbol = String.valueOf(((HolderRow) v.getTag()).txtFavoriteIcon.getTag());
                mListener.onAssetClicked(symbol, PositionSource.AssetList, null);
            }
        });

        return convertView;
    }

    //region Private Methods
    private int getChangedColor(Quote.ChangingState direction) {

        // INCREASED maps to the positive color, DECREASED to the negative one, and any other state
        // to the default color, which does not start a timer.
        switch (direction) {
            case INCREASED:
                return mPositiveQuoteColor;
            case DECREASED:
                return mNegativeQuoteColor;
            default:
                return mDefaultQuoteColor;
        }
    }
    //endregion

    /**
     * @return GhostElements resources
     */
    public int[] getGhostElementsResources() {
        // A new array of the three view ids is built on each call.
        return new int[]{R.id.txtName, R.id.txtChange, R.id.fl_asset_box_bottom_container};
    }

    public String getFilteredSymbol(int position) {
        return mFilteredSymbols.get(position);
    }

    public void setSymbols(ArrayList<String> symbols) {
        mSymbols = symbols;
        refreshSymbols();
    }

    public void updateFilter(Filter filter) {
        mFilter = filter;
        refreshSymbols();
    }

    public void updateUser() {
        refreshSymbols();
    }

    private void refreshSymbols() {

        // The list is cleared first, so a null filter, or null symbols outside the Query case,
        // leave the adapter empty; these early returns skip notifyDataSetChanged.
        mFilteredSymbols.clear();
        if (mFilter == null) {
            return;
        }

        switch (mFilter.getFilterType()) {
            case AllAsset:
                if (mSymbols == null) {
                    return;
                }
                mFilteredSymbols.addAll(mSymbols);
                break;
            case MyAsset:
                if (mSymbols == null) {
                    return;
                }

                // Keeps favorites only, in source order; symbols with no asset in the DataManager
                // are dropped.
                for (String symbol : mSymbols) {
                    Asset asset = mDataManager.getAssets().get(symbol);
                    if (asset == null) {
                        continue;
                    }

                    if (asset.getIsFavorite()) {
                        mFilteredSymbols.add(symbol);
                    }
                }
                break;
            case Query:
                // Query results come from SearchUtils over the full asset map and the source
                // symbols, then are re-sorted, so unlike the other cases their order is set by
                // MiscUtils.sortAssets rather than by the source list.
                Map<String, Asset> assetMap = DataManager.getInstance(mContext).getAssets();
                mFilteredSymbols.addAll(SearchUtils.search(assetMap, mSymbols, mFilter.getQueryValue()));
                MiscUtils.sortAssets(MiscUtils.getApp(mContext).getDataManager(), mFilteredSymbols);
                break;
            default:
                if (mSymbols == null) {
                    return;
                }

                // Any other filter type keeps a symbol when the filter's category key matches,
                // ignoring case, either the asset's category or its asset type; symbols with no
                // asset are dropped.
                for (String symbol : mSymbols) {
                    Asset asset = mDataManager.getAssets().get(symbol);
                    if (asset == null) {
                        continue;
                    }

                    if (asset.getCategory().equalsIgnoreCase(mFilter.getCategory().getKey()) ||
                            asset.getAssetType().equalsIgnoreCase(mFilter.getCategory().getKey())) {
                        mFilteredSymbols.add(symbol);
                    }
                }
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Per-view cache of child views plus the color-reset timer state for that view.
     */
    private class HolderRow {

        ViewGroup rlTradableAssetBoxContainer;
        ViewGroup rlNotTradableAssetBoxContainer;

        TextView txtName;
        TextView txtRegulationIndicator;
        TextView txtFavoriteIcon;
        TextView txtChange;
        TextView txtHigh;
        TextView txtLow;
        TextView txtSell;
        TextView txtBuy;
        TextView txtBid;
        TextView txtAsk;

        ProgressBar barRatio;

        /**
         * True from launching the timer until it fires; guards against starting a second one.
         */
        boolean mTimerStarted;
        Runnable mChangeColorRunnable;

        /**
         * After 500 ms, resets the quote's changing state and refreshes the list, so bid and ask
         * are drawn in the default color again. The handler runs on the looper of the thread that
         * calls this method. The reset is skipped if the symbol no longer has a quote.
         */
        void launchTimerForChangingColor(final int position, final int quotePrecision, final String bidString, final String askString) {
            mTimerStarted = true;
            // The symbol is captured now, so the reset targets this asset even if the position
            // later maps to another symbol.
            final String symbol = getFilteredSymbol(position);
            new Handler().postDelayed(mChangeColorRunnable = new Runnable() {
                @Override
                public void run() {
                    mTimerStarted = false;
                    Quote quote = mDataManager.getQuotes().get(symbol);
                    if (quote != null) {
                        quote.changeState(0);
                        notifyDataSetChanged();
                    }
                }
            }, 500);
        }
    }
}
