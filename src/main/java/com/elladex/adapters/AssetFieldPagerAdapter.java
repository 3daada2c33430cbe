/*
 * Backs the asset screen's three-tab pager (Trade, Order, Alerts). It creates a fragment per tab
 * for one symbol and amount and wires each to the parent fragment as its listener. When the shown
 * page changes, it asks the pager to re-measure itself around that page's view.
 */
package com.elladex.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elladex.listeners.AssetFragmentInterface;
import com.elladex.ui.asset.OrderAssetFragment;
import com.elladex.ui.asset.PriceAlertAssetFragment;
import com.elladex.ui.asset.TradeAssetFragment;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.views.CustomViewPager;

/**
 * Adapter for Asset View Pager
 */
public class AssetFieldPagerAdapter extends FragmentPagerAdapter {

    private String[] mTabs;
    private String mSymbol;
    private double mAmount;
    /**
     * Last position the pager was measured for; it starts at -1 so the first visible page that has
     * a view gets measured.
     */
    private int mCurrentPosition = -1;
    private Fragment mParentFragment;

    /**
     * Constructor for Asset View Pager Adapter
     * @param fm supporting fragment manager.
     * @param symbol String symbol.
     * @param amount double order amount
     */
    public AssetFieldPagerAdapter(FragmentManager fm, String symbol, double amount, Fragment parentFragment) {

        super(fm);

        mSymbol = symbol;
        mAmount = amount;
        mTabs = new String[]{"Trade", "Order", "Alerts"};
        mParentFragment = parentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs[position];
    }

    @Override
    public Fragment getItem(int position) {

        BaseFragment fragment = null;
        switch (position) {

            case 0: //Trade
                fragment = TradeAssetFragment.newInstance(mSymbol, mAmount);
                break;
            case 1: //Order
                fragment = OrderAssetFragment.newInstance(mSymbol, mAmount);
                break;
            case 2: //Price Alerts
                fragment = PriceAlertAssetFragment.newInstance(mSymbol, mAmount);
                break;
        }
        ((AssetFragmentInterface)fragment).setListener(mParentFragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mTabs.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        super.setPrimaryItem(container, position, object);
        // Nothing is measured while the pager is hidden, and mCurrentPosition stays unchanged, so
        // measuring happens once it is visible.
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }

        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // Assumes this adapter is attached to a CustomViewPager.
            CustomViewPager pager = (CustomViewPager) container;
            // The position is recorded only once the fragment has a view, so a call made before
            // the view exists is retried on a later call.
            if (fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }
}
