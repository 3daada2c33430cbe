/*
 * Four-page cashback tutorial pager; in right-to-left layouts the page index is mirrored before
 * the tutorial fragment is built.
 */
package com.elladex.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elladex.ui.cashback.tutorial.CashBackTutorialFragment;
import com.elladex.utils.MiscUtils;

public class TutorialFragmentAdapter extends FragmentPagerAdapter {

    private Context mContext;

    private final static int COUNT = 4;

    public TutorialFragmentAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        int tempPosition = position;
        boolean isRTL = MiscUtils.getApp(mContext).getStateManager().getLayoutDirectionRTL(
                mContext);
        // With COUNT 4, a right-to-left layout maps position 0 to page 3, 1 to 2, 2 to 1 and 3 to
        // 0.
        position = isRTL ? COUNT - tempPosition - 1 : position;

        return CashBackTutorialFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return COUNT;
    }
}
