/*
 * Two-tab pager with open positions at index 0 and limit orders at index 1; each getItem call
 * creates a new fragment instance.
 */
package com.elladex.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elladex.ui.trading.orders.LimitOrdersFragment;
import com.elladex.ui.trading.positions.OpenPositionsFragment;

public class PositionsOrdersPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page titles by index; its length sets getCount, so a new tab needs both an entry here and a
     * matching case in getItem.
     */
    private String mTabs[] = new String[2];

    public PositionsOrdersPagerAdapter(FragmentManager fm) {
        super(fm);
        mTabs[0] = "OpenPositions";
        mTabs[1] = "LimitOrders";
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return OpenPositionsFragment.newInstance();
            case 1:
                return LimitOrdersFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mTabs.length;
    }
}
