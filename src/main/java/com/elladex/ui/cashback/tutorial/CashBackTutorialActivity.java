/*
 * Hosts a paged cashback tutorial locked to portrait: a ViewPager fed by TutorialFragmentAdapter,
 * with a CirclePageIndicator bound to it. Paging starts at the first page in reading direction,
 * and the next button steps toward the last page and closes the screen once there. Each page
 * fragment calls setButtonText through CashBackTutorialFragment.IOnButtonChangeListener to relabel
 * the next button. Both close paths end in onBackPressed, which passes false to the dialog
 * manager's setPausePopups and plays a slide-down exit.
 */
package com.elladex.ui.cashback.tutorial;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elladex.R;
import com.elladex.adapters.TutorialFragmentAdapter;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.views.SmartButton;

public class CashBackTutorialActivity extends BaseActivity implements CashBackTutorialFragment.IOnButtonChangeListener {

    private ViewPager fragmentViewPager;
    private CirclePageIndicator circlePageIndicator;
    private TutorialFragmentAdapter tutorialFragmentAdapter;
    private SmartButton btnNext;
    private SmartButton btnCloseTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashback_tutorial_main_page);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        // 28 = cashback tutorial screen
        getApp().getTracker().trackOpenScreen(28);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getDialogManager().setPausePopups(this, false);
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
    }

    /**
     * Called by the page fragments; the id is looked up through the resource manager, so it must
     * be a string resource.
     */
    @Override
    public void setButtonText(int resourceStringFormat) {
        btnNext.setText(getResourceManager().getResource(this, resourceStringFormat));

    }

    private void initViews() {
        fragmentViewPager = (ViewPager) findViewById(R.id.pager);
        tutorialFragmentAdapter = new TutorialFragmentAdapter(getApplicationContext(), getSupportFragmentManager());
        fragmentViewPager.setAdapter(tutorialFragmentAdapter);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(fragmentViewPager);
        // In right-to-left layouts the start index is getCount(), one past the last index, which
        // ViewPager clamps to the last page; otherwise it is page 0.
        int defaultPosition = getStateManager().getLayoutDirectionRTL(this) ? tutorialFragmentAdapter.getCount() : 0;
        fragmentViewPager.setCurrentItem(defaultPosition);
        circlePageIndicator.setCurrentItem(defaultPosition);

        //move to the next page, or close on the last one
        btnNext = (SmartButton) findViewById(R.id.btn_next_step);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentPage = fragmentViewPager.getCurrentItem();
                int viewPagerMovingRTLDirection = getStateManager().getLayoutDirectionRTL(getApplicationContext()) ? -1 : 1;
                // The last page is index 0 in right-to-left and getCount() - 1 otherwise; with 4
                // pages, left-to-right goes 0, 1, 2, 3 and then closes, and right-to-left goes 3,
                // 2, 1, 0 and then closes.
                if (currentPage != (getStateManager().getLayoutDirectionRTL(getApplicationContext()) ? 0 : (tutorialFragmentAdapter.getCount() - 1))) {
                    fragmentViewPager.setCurrentItem(currentPage + viewPagerMovingRTLDirection, true);
                } else {
                    onBackPressed();
                }
            }
        });

        //close the tutorial
        btnCloseTutorial = (SmartButton) findViewById(R.id.btn_close_tutorial);
        btnCloseTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }
}
