/*
 * Shows the trading specification of one instrument, chosen by a symbol passed in through the
 * fragment arguments. onCreate resolves the symbol and looks up its asset and quote once.
 * onCreateView binds the views and fills them from those two objects. While the fragment is
 * resumed, symbol and account notifications re-run the matching fill step. Symbol-driven text
 * comes from the asset and quote. The maximum line comes from the data manager on each account
 * refresh. Crypto assets also fill a block of market figures that is hidden for every other asset
 * type.
 */
package com.elladex.ui.asset;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Quote;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.MiscUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;

public class SpecFragment extends BaseFragment implements NotificationReceivedListener {

    /**
     * Key for the asset and quote lookups and for the symbol notification subscription; it
     * survives recreation through the "extra.symbol" bundle entry.
     */
    private String mSymbol;
    private Asset mAsset;
    private Quote mQuote;

    private String mNoValue;

    private ViewGroup fundamentalContainer;
    private ViewGroup maxSupplyContainer;
    private TextView txtLeverage;
    private TextView txtTradingDays;
    private TextView txtMaximumLine;
    private TextView txtMaximumLineUnits;
    private TextView txtDailyTradingHours;
    private TextView txtOpenRate;
    private TextView txtCloseRate;
    private TextView txtDailyRange;
    private TextView txtMarketCap;
    private TextView txtMarketCapUnits;
    private TextView txt24hVolume;
    private TextView txt24hVolumeUnits;
    private TextView txtCirculatingSupply;
    private TextView txtCirculatingSupplyUnits;
    private TextView txtTotalSupply;
    private TextView txtTotalSupplyUnits;
    private TextView txtMaxSupply;
    private TextView txtMaxSupplyUnits;

    /**
     * Stores the symbol under the same "extra.symbol" key that onCreate and onSaveInstanceState
     * use, so all three must stay in step.
     */
    public static SpecFragment newInstance(String symbol) {
        SpecFragment f = new SpecFragment();
        Bundle b = new Bundle();
        b.putString("extra.symbol", symbol);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state wins over the arguments, so a recreated fragment keeps the symbol it last
        // saved rather than re-reading the arguments.
        if (savedInstanceState != null) {
            mSymbol = savedInstanceState.getString("extra.symbol");
        } else {
            mSymbol = getArguments() != null ? getArguments().getString("extra.symbol") : null;
        }

        // With a null or empty symbol the lookups are skipped and mAsset and mQuote stay null; the
        // update methods dereference both without checks, so they rely on this lookup having found
        // them.
        if (!TextUtils.isEmpty(mSymbol)) {
            mAsset = getDataManager().getAssets().get(mSymbol);
            mQuote = getDataManager().getQuotes().get(mSymbol);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.asset_spec, container, false);

        txtLeverage = view.findViewById(R.id.txtLeverage);
        txtTradingDays = view.findViewById(R.id.txtTradingDays);
        txtMaximumLine = view.findViewById(R.id.txtMaximumLine);
        txtMaximumLineUnits = view.findViewById(R.id.txtMaximumLineUnits);
        txtDailyTradingHours = view.findViewById(R.id.txtDailyTradingHours);
        txtOpenRate = view.findViewById(R.id.txtOpenRate);
        txtCloseRate = view.findViewById(R.id.txtCloseRate);
        txtDailyRange = view.findViewById(R.id.txtDailyRange);

        fundamentalContainer = view.findViewById(R.id.assetSpecFundamentalContainer);
        txtMarketCap = view.findViewById(R.id.txtAssetSpecMarketCap);
        txtMarketCapUnits = view.findViewById(R.id.txtAssetSpecMarketCapUnits);
        txt24hVolume = view.findViewById(R.id.txtAssetSpec24hVolume);
        txt24hVolumeUnits = view.findViewById(R.id.txtAssetSpec24hVolumeUnits);
        txtCirculatingSupply = view.findViewById(R.id.txtAssetSpecCirculatingSupply);
        txtCirculatingSupplyUnits = view.findViewById(R.id.txtAssetSpecCirculatingSupplyUnits);
        txtTotalSupply = view.findViewById(R.id.txtAssetSpecTotalSupply);
        txtTotalSupplyUnits = view.findViewById(R.id.txtAssetSpecTotalSupplyUnits);
        txtMaxSupply = view.findViewById(R.id.txtAssetSpecMaxSupply);
        txtMaxSupplyUnits = view.findViewById(R.id.txtAssetSpecMaxSupplyUnits);
        maxSupplyContainer = view.findViewById(R.id.assetSpecMaxSupplyContainer);

        // mNoValue has to be loaded before the update calls below, because every missing value
        // they render falls back to it.
        mNoValue = getResources().getString(R.string.no_value);

        // Content is filled only when the app does not need a restart and a symbol is known;
        // onNotificationReceived applies the same guard.
        if (!MiscUtils.getApp(mContext).IsRestartNeeded() && mSymbol != null) {
            updateContentWithSymbolData();
            updateContentWithAccountData();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscriptions are added here and removed in onPause, so refreshes reach the views only
        // while the fragment is resumed; the symbol subscription is keyed by mSymbol and must be
        // removed with the same key.
        NotificationsManager NM = getNotificationsManager();
        NM.on(NotificationsManager.NotificationType.AccountStatus, this);
        NM.on(NotificationsManager.NotificationType.Symbol, mSymbol, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        NotificationsManager NM = getNotificationsManager();
        NM.off(NotificationsManager.NotificationType.AccountStatus, this);
        NM.off(NotificationsManager.NotificationType.Symbol, mSymbol, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written back under the key onCreate reads first, which is how the symbol outlives
        // recreation.
        outState.putString("extra.symbol", mSymbol);
        setTargetFragment(null, 0);
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
    }

    private void updateContentWithSymbolData() {
        // Leverage is shown as a ratio against one, e.g. a leverage of 100 displays "1:100".
        txtLeverage.setText("1:" + mAsset.getLeverage());
        if (mAsset.getHasWorkingHoursDays()) {
            // getShortWeekdays returns eight entries where index 0 is unused and indexes 1 to 7
            // run Sunday to Saturday, in the locale from the state manager.
            String[] dayArray = (new DateFormatSymbols(MiscUtils.getApp(getActivity()).getStateManager().getLocale(getActivity()))).getShortWeekdays();

            ArrayList<String> days = new ArrayList<>();
            Collections.addAll(days, dayArray);
            // Moving the Sunday entry from index 1 to the end makes the list run Monday to Sunday
            // at indexes 1 to 7, so a start day of 1 and an end day of 5 render as Monday to
            // Friday in short form.
            String temp = days.get(1);
            days.remove(1);
            days.add(temp);

            // The working-day numbers index directly into the rotated list, so they are expected
            // in the 1 to 7 range with 1 meaning Monday.
            txtTradingDays.setText(days.get(mAsset.getWorkingHoursStartDay()) + " - " + days.get(mAsset.getWorkingHoursEndDay()));
        } else {
            txtTradingDays.setText(getResourceManager().getResource(getActivity(), R.string.mo_all_week));
        }

        // Without a daily window the asset shows the all-day text; otherwise the from and to
        // values are joined with " - ".
        String dailyHours = mAsset.getHasDaily() ? mAsset.getDailyFrom() + " - " + mAsset.getDailyTo() : getResourceManager().getResource(mContext, R.string.mo_all_day);
        txtDailyTradingHours.setText(dailyHours);

        // The close rate is always the no-value placeholder; only open and range come from the
        // quote.
        txtOpenRate.setText(TextUtils.isEmpty(mQuote.getOpen()) ? mNoValue : mQuote.getOpen());
        txtCloseRate.setText(mNoValue);
        // The range needs both ends: if either low or high is empty the placeholder is shown,
        // otherwise e.g. low 1.10 and high 1.25 give "1.10 - 1.25".
        txtDailyRange.setText(TextUtils.isEmpty(mQuote.getLow()) || TextUtils.isEmpty(mQuote.getHigh()) ? mNoValue : mQuote.getLow() + " - " + mQuote.getHigh());
        // The market block is hidden on every refresh and reopened only by the crypto branch, so a
        // non-crypto asset never shows stale figures.
        fundamentalContainer.setVisibility(View.GONE);

        // The asset type is a string matched case-insensitively against the enum name, so
        // "cryptocurrencies" and "CryptoCurrencies" both match.
        if (mAsset.getAssetType().equalsIgnoreCase(Asset.AssetType.CryptoCurrencies.name())) {
            updateCryptoData();
        }
    }

    private void updateCryptoData() {
        fundamentalContainer.setVisibility(View.VISIBLE);
        // Empty values show the placeholder; non-empty values go through parseDisplayValue, which
        // yields an empty result instead of throwing when the text is not a number.
        txtMarketCap.setText(TextUtils.isEmpty(mAsset.getMarketCap()) ? mNoValue : parseDisplayValue(mAsset.getMarketCap()));
        txtMarketCapUnits.setText(mAsset.getNbcUnits());
        txt24hVolume.setText(TextUtils.isEmpty(mAsset.getDailyVolume()) ? mNoValue : parseDisplayValue(mAsset.getDailyVolume()));
        txt24hVolumeUnits.setText(mAsset.getNbcUnits());
        txtCirculatingSupply.setText(TextUtils.isEmpty(mAsset.getCirculatingSupply()) ? mNoValue : parseDisplayValue(mAsset.getCirculatingSupply()));
        txtCirculatingSupplyUnits.setText(mAsset.getUnits());
        txtTotalSupply.setText(TextUtils.isEmpty(mAsset.getTotalSupply()) ? mNoValue : parseDisplayValue(mAsset.getTotalSupply()));
        txtTotalSupplyUnits.setText(mAsset.getUnits());
        txtMaxSupply.setText(TextUtils.isEmpty(mAsset.getMaxSupply()) ? mNoValue : parseDisplayValue(mAsset.getMaxSupply()));
        txtMaxSupplyUnits.setText(mAsset.getUnits());
        // The max supply row is removed entirely when the asset has no max supply, rather than
        // showing the placeholder set above.
        maxSupplyContainer.setVisibility(TextUtils.isEmpty(mAsset.getMaxSupply()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Parses the text as a double and formats it through MiscUtils; any parse or formatting
     * exception is swallowed and the initial empty result is returned.
     */
    private String parseDisplayValue(String sourceValue) {
        String result = "";
        try {
            result = MiscUtils.getDisplayValue(Double.parseDouble(sourceValue), MiscUtils.ValueType.ABC, false, true, false, false);
        } catch (Exception ignore) {
        }

        return result;
    }

    private void updateContentWithAccountData() {
        // The maximum line is fetched fresh from the data manager on each account refresh, while
        // its units come from the asset cached in onCreate.
        txtMaximumLine.setText(getDataManager().getMaximumLine(getActivity(), mSymbol, false));
        txtMaximumLineUnits.setText(mAsset.getUnits());
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        // Same guard as in onCreateView; a Symbol notification re-reads the same asset and quote
        // objects held since onCreate, and AccountStatus only refreshes the maximum line.
        if (MiscUtils.getApp(mContext).IsRestartNeeded() || mSymbol == null) {
            return;
        }
        switch (notificationType) {
            case Symbol:
                updateContentWithSymbolData();
                break;
            case AccountStatus:
                updateContentWithAccountData();
                break;
        }
    }
}
