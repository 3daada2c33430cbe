/*
 * Supplies the fragments for an intro pager whose page list depends on whether cashback is
 * enabled. With cashback, all five PageType values are shown in enum order; otherwise a fixed
 * four-page list that leaves out Cashback is used. The page set and count are fixed in the
 * constructor. getItem mirrors the position in right-to-left layouts, maps it to a page type and
 * builds a new fragment.
 */
package com.elladex.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elladex.ui.appintroduction.AppIntroductionCashbackFragment;
import com.elladex.ui.appintroduction.AppIntroductionFeedFragment;
import com.elladex.ui.appintroduction.AppIntroductionOpenPositionFragment;
import com.elladex.ui.appintroduction.AppIntroductionWaitingForFragment;
import com.elladex.ui.appintroduction.AppIntroductionWelcomeFragment;
import com.elladex.utils.MiscUtils;

public class AppIntroductionAdapter extends FragmentPagerAdapter {

    /**
     * The order of this array is the page order when cashback is off, while values() below makes
     * the enum declaration order the page order when it is on.
     */
    private PageType[] regulatedPageType = {PageType.Welcome, PageType.Feed, PageType.OpenPosition, PageType.WaitingFor};
    private PageType[] nonRegulatedPageType = PageType.values();
    private final int COUNT;

    private Context mContext;
    private final boolean mShowCashback;

    public AppIntroductionAdapter(Context context, FragmentManager fm) {
        super(fm);

        mContext = context;

        mShowCashback = MiscUtils.getApp(context).getFeaturesManager().getCashbackEnabled(context);
        COUNT = mShowCashback ? nonRegulatedPageType.length : regulatedPageType.length;
    }

    private enum PageType {
        Welcome,
        Cashback,
        Feed,
        OpenPosition,
        WaitingFor
    }

    @Override
    public Fragment getItem(int position) {
        if(MiscUtils.getApp(mContext).getStateManager().getLayoutDirectionRTL(mContext)){
            // Mirrors the index for right-to-left layouts: with COUNT 4, position 0 becomes 3
            // (WaitingFor) and 3 becomes 0 (Welcome).
            position = COUNT - position - 1;
        }
        PageType pageType = mShowCashback ? nonRegulatedPageType[position] : regulatedPageType[position];
        switch (pageType) {
            case Cashback:
                return AppIntroductionCashbackFragment.newInstance();
            case Feed:
                return AppIntroductionFeedFragment.newInstance();
            case OpenPosition:
                // These two pages are told whether the cashback page is absent.
                return AppIntroductionOpenPositionFragment.newInstance(!mShowCashback);
            case WaitingFor:
                return AppIntroductionWaitingForFragment.newInstance(!mShowCashback);
        }

        // Welcome has no case above, so it is built here.
        return AppIntroductionWelcomeFragment.newInstance();
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    public Fragment getFeedFragment(){
        return getItem(mShowCashback ? 2 : 1);
    }

    public Fragment getOpenPositionFragment(){
        return getItem(mShowCashback ? 3 : 2);
    }
}
