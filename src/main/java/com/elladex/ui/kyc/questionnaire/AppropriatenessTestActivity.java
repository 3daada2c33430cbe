/*
 * Hosts the appropriateness questionnaire and its summary screens, and sends answers to the
 * server. Answers live in `mAnswers`, keyed by `ATField`. They are copied from the data manager in
 * `setupCurrentPage` and replaced by whatever a fragment passes to `onUpdateUserQuestionnaire`.
 * After a submit, the response's level, lock, leverage eligibility and completion flags go to the
 * data manager. When the KYC process should continue, a delayed runnable, or an earlier User
 * notification, calls `switchToFinalATScreen`, which picks the summary fragment. A User
 * notification with any reason other than NeedToPassKnowledgeTest ends the test through
 * `onTestFinished`, which submits again without continuing and closes the activity.
 */
package com.elladex.ui.kyc.questionnaire;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.elladex.R;
import com.elladex.api.responses.ATUserQuestionnaireResponseData;
import com.elladex.listeners.IATListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.atest.ATField;
import com.elladex.models.atest.ATPage;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.kyc.KYCUserInfo;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestCloseFragment;
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestFragment;
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestMaxLeverageFragment;
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestStartTradingFragment;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppropriatenessTestActivity extends BaseActivity implements IATListener, NotificationReceivedListener {
    /**
     * Each field maps to a list of string values; yes/no answers are stored as a single "YES" or
     * "NO" entry.
     */
    private Map<ATField, List<String>> mAnswers = new HashMap<>();
    /**
     * True when the loaded answers already have FINISH set to "YES". It is passed to the
     * questionnaire fragment and to the start-trading fragment on the system-message error path.
     */
    private boolean mEditMode;

    /**
     * Milliseconds for `postDelayed`, so the final screen appears 8 seconds after a submit unless
     * a User notification runs the runnable sooner.
     */
    private static int DELAY_FROM_SERVER = 8000;
    private Handler handler;
    /**
     * Non-null only while a switch to the final screen is pending; `checkIfUserStatusChanged`
     * relies on that to run it early.
     */
    private Runnable runnable;

    @Override
    public void onBackPressed() {
        // While offline the back key is ignored completely.
        if (!MiscUtils.isOnline(this)) return;
        // The boolean result is dropped, and `super.onBackPressed` is never called, so back only
        // moves between fragments and never closes the activity.
        popBackStackFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after `super.finish` so it applies to this exit; every
        // `finish` call gets it, including the one in `onTestFinished`.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appropriateness_test_layout);
        registerLoadingPanel();
        setupCurrentPage();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getNotificationsManager().on(NotificationsManager.NotificationType.User, this);
    }

    @Override
    protected void onDestroy() {
        getNotificationsManager().off(NotificationsManager.NotificationType.User, this);
        // Cancels a pending final-screen switch so it cannot fire on a destroyed activity;
        // clearing the field also stops `checkIfUserStatusChanged` from running it.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = null;
        super.onDestroy();
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        switch (notificationType) {
            case User:
                checkIfUserStatusChanged();
                break;
        }
    }

    @Override
    public void onUpdateUserQuestionnaire(boolean needToContinueKycProcess, Map<ATField, List<String>> answers) {
        // The caller's map becomes `mAnswers` itself, while the data manager gets a new map with
        // the same lists. Later puts into `mAnswers` therefore do not reach the stored map until
        // the next submit.
        mAnswers = answers;
        getDataManager().setUserQuestionnaireAnswers(new HashMap<>(mAnswers));
        onSetLoadingPanelVisibility(true);
        Log.i("UserQuestionnaire", "UserQuestionnaire mAnswers = " + new Gson().toJson(mAnswers));
        getAppManager().setUserQuestionnaire(mAnswers, connectorResponse -> {
            ATUserQuestionnaireResponseData responseData = (ATUserQuestionnaireResponseData) connectorResponse.getData();
            // With no response data nothing is saved and no screen change happens; only the
            // loading panel is hidden.
            if (responseData != null) {
                saveATUserInfo(responseData.isPersonalInfoLocked(), responseData.getUserLevel(), responseData.isMaxLeverageEligible(), responseData.isCompleted());
                Log.i("UserQuestionnaire", "UserQuestionnaire userLevel = " + responseData.getUserLevel() + " isPersonInfoLocked = " + responseData.isPersonalInfoLocked() + " isCompleted = " + responseData.isCompleted());

                // Callers that don't continue the KYC flow, such as `onTestFinished`, stop after
                // the flags are saved.
                if (!needToContinueKycProcess) {
                    setLoadingPanelVisibility(false);
                    return;
                }

                Log.i("KYCStatus", "KYCStatus delay started = " + System.currentTimeMillis());
                // When run early from `checkIfUserStatusChanged`, removing the callback cancels
                // the still-posted delayed run, and clearing the field makes later checks skip it,
                // so the switch happens once.
                runnable = () -> {
                    switchToFinalATScreen();
                    handler.removeCallbacks(runnable);
                    runnable = null;
                };
                handler = new Handler();
                handler.postDelayed(runnable, DELAY_FROM_SERVER);
            } else {
                setLoadingPanelVisibility(false);
            }
        });
    }

    private void switchToFinalATScreen() {
        // Both values were stored by `saveATUserInfo` from the submit response.
        int userQuestionnaireLevel = getDataManager().getUserQuestionnaireLevel();
        boolean userIsMaxLeverageEligible = getDataManager().getUserIsMaxLeverageEligible();
        setLoadingPanelVisibility(false);
        // The knowledge-test case takes priority over max leverage. It shows the start-trading
        // fragment with its flag set to true, animated, replacing the current fragment without a
        // back stack entry.
        if (getDataManager().needToPassKnowledgeTest()) {
            switchToNewFragment(AppropriatenessTestStartTradingFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel), true),
                    true, "ATSummery", false);
        } else if (needToShowMaxLeverage(userIsMaxLeverageEligible)) {
            // The max-leverage fragment is shown only if this system message loads without error;
            // on error the start-trading fragment is shown with `mEditMode` as its flag.
            getApp().getAppManager().getSystemMessage(SystemMessageType.MaxLeverageWaiverEligibility, false, response -> {
                onSetLoadingPanelVisibility(false);
                if (response.getError() == null) {
                    switchToNewFragment(AppropriatenessTestMaxLeverageFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel)),
                            true, "ATSummery", false);
                } else {
                    switchToNewFragment(AppropriatenessTestStartTradingFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel), mEditMode),
                            true, "ATSummery", false);
                }
            });
        } else {
            onSetLoadingPanelVisibility(false);
            switchToNewFragment(AppropriatenessTestStartTradingFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel), false),
                    true, "ATSummery", false);
        }
    }

    private void saveATUserInfo(boolean isPersonInfoLocked, int userLevel, boolean userIsMaxLeverageEligible, boolean isCompleted) {
        // Eligibility is written onto the user's max leverage object, while the other three values
        // go straight to the data manager.
        getDataManager().getUser().getMaxLeverage().setIsEligible(userIsMaxLeverageEligible);
        getDataManager().setUserQuestionnaireLevel(userLevel);
        getDataManager().setIsPersonalInfoLocked(isPersonInfoLocked);
        getDataManager().setATIsCompleted(isCompleted);
    }

    @Override
    public void onMaxLeverageUpdated(boolean isMaxLeverage) {
        // For example, `isMaxLeverage` true stores AT_MAX_LEVERAGE_AGREE as ["YES"].
        List<String> answer = new ArrayList<>();
        answer.add(convertBoolToString(isMaxLeverage));
        mAnswers.put(ATField.AT_MAX_LEVERAGE_AGREE, answer);

        getAppManager().sendMaxLeverageAcceptanceRequest(isMaxLeverage, connectorResponse -> {
            // The response content is not checked. Any reply marks the test filled and then
            // finishes, which submits the answers, now with FINISH ["YES"], and closes the
            // activity.
            onTestFilled();
            onTestFinished();
        });
    }

    @Override
    public void goToKnowledgeTest() {
        String url = getKnowledgeTestUrl();
        // Opened with an empty title.
        getDialogManager().showOpenUrl(AppropriatenessTestActivity.this, "", url);
    }

    private void setupCurrentPage() {
        // A copy, so edits on this screen don't change the stored map before a submit.
        mAnswers = new HashMap<>(getDataManager().getUserQuestionnaireAnswers());

        List<String> atStatus = mAnswers.get(ATField.FINISH);
        if (atStatus != null && !atStatus.isEmpty()) {
            String status = atStatus.get(0);
            // For example, stored answers with FINISH ["YES"] open the questionnaire in edit mode;
            // "NO" or a missing entry leaves it off.
            if (status.equals("YES")) {
                mEditMode = true;
            }
        }

        switchToNewFragment(AppropriatenessTestFragment.newInstance(mEditMode, mAnswers), false, "ATFragment", false);
        // When PAGE_FINISH is at position 0, a summary fragment replaces the questionnaire at
        // once. The choice follows `switchToFinalATScreen`, but with no system-message fetch and
        // no page animation.
        if (ATPage.PAGE_FINISH.getPosition() == 0) {
            int userQuestionnaireLevel = getDataManager().getUserQuestionnaireLevel();
            boolean userIsMaxLeverageEligible = getDataManager().getUserIsMaxLeverageEligible();
            if (getDataManager().needToPassKnowledgeTest()) {
                switchToNewFragment(AppropriatenessTestStartTradingFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel), true),
                        false, "ATSummery", false);
            } else if (needToShowMaxLeverage(userIsMaxLeverageEligible)) {
                switchToNewFragment(AppropriatenessTestMaxLeverageFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel)),
                        false, "ATSummery", false);
            } else {
                switchToNewFragment(AppropriatenessTestStartTradingFragment.newInstance(calculateATLevelText(userIsMaxLeverageEligible, userQuestionnaireLevel), false),
                        false, "ATSummery", false);
            }
        }
    }

    private String getKnowledgeTestUrl() {
        return getDataManager().getKnowledgeTestUrl(this);
    }

    private void checkIfUserStatusChanged() {
        KYCUserInfo.UserReason userReason = getDataManager().getUser().getKYCInfo().getReason();
        // Any other reason ends the test. Otherwise a pending final-screen switch runs now instead
        // of waiting out the delay; if none is pending, nothing happens.
        if (userReason != KYCUserInfo.UserReason.NeedToPassKnowledgeTest) {
            onTestFinished();
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Replaces the fragment shown in the container with the given one.
     * Can also animate "backward" navigation.
     *
     * @param reverseTransaction - indicates whether the transaction should be reversed
     */
    private void switchToNewFragment(final BaseFragment newFragment, final boolean needPageTransitionAnimation, final String backStackTag,
                                     boolean reverseTransaction) {
        // Replacements are never added to the back stack, so back navigation between the
        // questionnaire and summary goes through `popBackStackFragment` instead.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Begin the transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (needPageTransitionAnimation) {
            if (reverseTransaction) {
                LayoutUtils.setReverseTransactionFullHorizontalAnimation(transaction, this);
            } else {
                LayoutUtils.setTransactionFullHorizontalAnimation(transaction, this);
            }
        } else {
            LayoutUtils.setTransactionHorizontalExitAnimation(transaction, this);
        }

        // The back stack tag is also used as the fragment tag; `popBackStackFragment` finds the
        // questionnaire by its "ATFragment" tag.
        transaction.replace(R.id.frameFragmentContainer, newFragment, backStackTag);

        transaction.commit();
        // Runs the commit now, so later tag lookups and transactions see the new fragment.
        fragmentManager.executePendingTransactions();
    }

    private void addNewFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Added over the current fragment rather than replacing it, and put on the back stack
        // under "ATCancel", so one back press removes it.
        transaction.add(R.id.frameFragmentContainer, fragment);
        transaction.addToBackStack("ATCancel");

        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private boolean popBackStackFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // For example, with the close fragment shown the count is 1 and it is popped. With no
        // entries and a summary fragment showing, the questionnaire is brought back with the
        // reversed animation. If the questionnaire is already showing, this returns false.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        } else {
            Fragment currentFragment = fragmentManager.findFragmentByTag("ATFragment");
            if (currentFragment == null) {
                switchToNewFragment(AppropriatenessTestFragment.newInstance(mEditMode, mAnswers), true, "ATFragment", true);
                return true;
            }
            return false;
        }
    }

    private boolean needToShowMaxLeverage(boolean userIsMaxLeverageEligible) {
        // Shown only to eligible users whose stored answer is false; a true answer means it was
        // already handled.
        return userIsMaxLeverageEligible && !getDataManager().getUser().getMaxLeverage().getUserAnswer();
    }

    private String calculateATLevelText(Boolean isMaxLeverage, int ATLevel) {
        // The displayed level text depends on both the numeric level and the leverage flag.
        return getResourceManager().getATUserLevelResource(this, ATLevel, isMaxLeverage);
    }

    @Override
    public void onCloseClicked() {
        BaseFragment f = AppropriatenessTestCloseFragment.newInstance();
        addNewFragment(f);
    }

    @Override
    public void onTestFinished() {
        // Submits the current answers with no continuation before closing; the activity finishes
        // without waiting for the server reply.
        onUpdateUserQuestionnaire(false, mAnswers);
        getDataManager().getUser().setNeedRegulationInfo(false);
        finish();
    }

    @Override
    public void onTestFilled() {
        // Marks the test done as FINISH ["YES"], which makes the next `setupCurrentPage` after a
        // submit open in edit mode.
        List<String> answer = new ArrayList<>();
        answer.add(convertBoolToString(true));
        mAnswers.put(ATField.FINISH, answer);
    }

    private String convertBoolToString(boolean is) {
        // The same "YES"/"NO" form that `setupCurrentPage` checks for FINISH.
        return is ? "YES" : "NO";
    }
}
