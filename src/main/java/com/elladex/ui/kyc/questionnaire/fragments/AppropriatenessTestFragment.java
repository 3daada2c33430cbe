/*
 * Hosts the multi-page appropriateness questionnaire in a tab-driven pager and keeps the user's
 * in-progress answers in a local map. Child page fragments report each answer through
 * onUserAnswerUpdated, which edits the map and hands it back to the adapter. They report the
 * visible page through onCurrentFragmentChanged, and that page's validatePage gates every
 * navigation. The Next button, tab selection and tab touches move mCurrentPage; updateTabStatus
 * then recomputes how far the user may advance, and updatePage moves the pager and refreshes the
 * warning and the button label. Saving and completion go to the hosting activity through
 * IATListener, which is attached in onAttachToContext.
 */
package com.elladex.ui.kyc.questionnaire.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.elladex.R;
import com.elladex.adapters.AppropriatenessTestAdapterKt;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.listeners.IATListener;
import com.elladex.models.atest.ATField;
import com.elladex.models.enums.ATQuestionType;
import com.elladex.models.kyc.ATQuestion;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.kyc.questionnaire.ATFormStructure;
import com.elladex.ui.views.CustomViewPager;
import com.elladex.ui.views.appropriateness_test.ATBasicField;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppropriatenessTestFragment extends BaseFragment implements AppropriatenessTestFragmentListener {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private Button btnNext;
    private TextView txtPersonalDetailsWarning;
    private AppropriatenessTestAdapterKt mAdapter;
    /**
     * Page fragment currently shown, set by onCurrentFragmentChanged; the close, Next and
     * tab-touch handlers call validatePage on it, so it must be set before the user can tap any of
     * them.
     */
    private AppropriatenessTestBasicFragmentKt mFragment;
    private boolean isEditMode;
    private IATListener mIATListener;

    /**
     * mCurrentPage is the index of the page shown; mMaxPage is the highest page index whose tab is
     * enabled, as computed by updateTabStatus.
     */
    private int mCurrentPage = 0, mMaxPage = 0;
    /**
     * Working answers keyed by field, each a list of selected strings; they go out only through
     * IATListener, or as the stored baseline in setCurrentPage.
     */
    private Map<ATField, List<String>> mAnswers = new HashMap<>();

    public static AppropriatenessTestFragment newInstance(boolean isEditMode, Map<ATField, List<String>> answers) {
        AppropriatenessTestFragment fragment = new AppropriatenessTestFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("EXTRA_AT_EDIT_MODE", isEditMode);
        fragment.setArguments(arguments);

        // Answers are not put into the arguments Bundle but copied straight into the field, so
        // they live only in this instance.
        fragment.setQuestionnaire(answers);

        return fragment;
    }

    public void setQuestionnaire(Map<ATField, List<String>> questionnaire) {
        // Copies the map so that edits made here don't alter the caller's map; a null map throws
        // from the HashMap copy constructor.
        mAnswers = new HashMap<>(questionnaire);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditMode = getArguments().getBoolean("EXTRA_AT_EDIT_MODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appropriateness_test_pager, container, false);

        Button btnClose = view.findViewById(R.id.btnCloseDialog);

        btnClose.setOnClickListener(v -> {
            // Close proceeds only when the current page validates. If nothing differs from the
            // stored answers the activity just finishes; otherwise the activity decides through
            // onCloseClicked.
            if (mFragment.validatePage()) {
                LayoutUtils.hideSoftKeyboard(getActivity());

                if (!hasQuestionnaireChanges()) {
                    getActivity().finish();
                } else {
                    mIATListener.onCloseClicked();
                }
            }
        });

        // Close is only offered in edit mode.
        if (!isEditMode) {
            btnClose.setVisibility(View.GONE);
        }

        txtPersonalDetailsWarning = view.findViewById(R.id.txtPersonalDetailsWarning);
        if (getDataManager().isPersonalInfoLocked()) {
            setPersonalWarning();
        }

        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setEnabled(true);
        btnNext.setOnClickListener(v -> {
            LayoutUtils.hideSoftKeyboard(getActivity());

            if (!mFragment.validatePage()) return;

            // In edit mode, a page made only of personal questions while personal info is locked
            // cannot be saved, so Next skips past it; any other page sends all answers with
            // onUpdateUserQuestionnaire(true, ...).
            if (isEditMode) {
                if (getDataManager().isPersonalInfoLocked() && isCurrentPagePersonalBlocked()) {
                    mCurrentPage++;
                    updateTabStatus();
                    updatePage(true);
                } else {
                    mIATListener.onUpdateUserQuestionnaire(true, mAnswers);
                }
            } else {
                // Outside edit mode the flow counts pages 0 to 3. On pages 0 to 2, Next advances
                // and sends the answers with false; on page 3 it reports the test filled and sends
                // them with true. Example: from page 2, Next moves to page 3, which reads Submit
                // when it is the last tab.
                if (mCurrentPage < 3) {
                    mCurrentPage++;
                    updateTabStatus();
                    mIATListener.onUpdateUserQuestionnaire(false, mAnswers);
                    updatePage(true);
                } else {
                    mIATListener.onTestFilled();
                    mIATListener.onUpdateUserQuestionnaire(true, mAnswers);
                    updateTabStatus();
                }
            }
        });

        viewPager = view.findViewById(R.id.appropriatenessViewPager);
        viewPager.setPagingEnabled(false);

        // set RTL representation
        if (getStateManager().getLayoutDirectionRTL(getActivity())) {
            // Mirrors the pager horizontally for right-to-left layouts.
            viewPager.setRotationY(180);
        }

        // The adapter receives the same mAnswers instance, the questionnaire definition, the lock
        // state and this fragment as the listener for answer and page changes.
        mAdapter = new AppropriatenessTestAdapterKt(getActivity(), getFragmentManager(), getDataManager().getAppropriateQuestionnaire(),
                mAnswers, getDataManager().isPersonalInfoLocked(), this);
        viewPager.setAdapter(mAdapter);
        viewPager.setPagingEnabled(true);

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Custom tab views are set after setupWithViewPager, because that call creates the tabs
        // from the adapter; setTabEnable later acts on these views.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (null != tab) {
                tab.setCustomView(mAdapter.getTabView(getActivity(), i));
            }
        }

        setCurrentPage();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPage = tabLayout.getSelectedTabPosition();
                updateTabStatus();
                updatePage(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Swallows every touch on the tab strip and forwards it to the tabs only while the current
        // page validates, so an invalid page can't be left by tapping a tab.
        view.findViewById(R.id.tabContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mFragment.validatePage()) {
                    tabLayout.dispatchTouchEvent(event);
                }

                return true;
            }
        });

        return view;
    }

    public void setPersonalWarning() {
        HashMap<String, String> replacingValues = new HashMap<>();
        replacingValues.put("CUSTOMER_SUPPORT_LINK", getResourceManager().getResource("appropriateness_test_general_change_personal_info_warning_link", ""));
        // The warning's text from the layout serves as a template, with CUSTOMER_SUPPORT_LINK
        // filled from a resource.
        String label = getResourceManager().getResourceFormatted(txtPersonalDetailsWarning.getText().toString(), replacingValues);

        // Builds space, icon, space. The spans cover index 1 to 2, the first character after the
        // leading space, giving it the icon font and an 11dp size (true makes AbsoluteSizeSpan use
        // dip).
        String space = " " + getActivity().getString((getStateManager().getLayoutDirectionRTL(getActivity())) ? R.string.icon_down_slope : R.string.icon_warning_sign) + " ";
        SpannableString start = new SpannableString(space);
        start.setSpan(new CustomTypefaceSpan(FontUtils.getIconFont(mContext)), 1, 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        start.setSpan(new AbsoluteSizeSpan(11, true), 1, 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        txtPersonalDetailsWarning.setText(TextUtils.concat(start, label));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs pager, warning and button label without animation when the screen resumes.
        updatePage(false);
    }

    private boolean hasQuestionnaireChanges() {
        Map<ATField, List<String>> userAnswers = getDataManager().getUserQuestionnaireAnswers();

        // Only fields in the stored baseline are checked, and only when both the local and the
        // stored list are non-empty; a field cleared locally, or one missing from the baseline, is
        // not seen as a change.
        for (ATField atField : userAnswers.keySet()) {
            List<String> localAnswers = mAnswers.get(atField);
            List<String> remoteAnswers = userAnswers.get(atField);

            if (localAnswers != null && !localAnswers.isEmpty() &&
                    remoteAnswers != null && !remoteAnswers.isEmpty()) {
                // Types without a case here, such as CHECKBOX, are never compared.
                switch (atField.getType()) {
                    case FREE_TEXT:
                    case SINGLE_CHOICE:
                    case TOGGLE_BUTTON:
                    case AGE_INTERVALS:
                    case PHONE_NUMBER:
                        if (!localAnswers.get(0).equals(remoteAnswers.get(0))) return true;
                        // single-value answers are also compared as a whole below
                    case MULTIPLE_CHOICE:
                        // The comparison ignores order: sizes must match and every stored answer
                        // must appear locally. Example: local [a,b] vs stored [b,a] is unchanged,
                        // while [a,b] vs [a,c] is a change because c is missing locally.
                        if (localAnswers.size() != remoteAnswers.size()) return true;

                        List<String> remoteAnswersBackup = new ArrayList<>(remoteAnswers);

                        for (String answer : remoteAnswersBackup) {
                            if (!localAnswers.contains(answer)) {
                                return true;
                            }
                        }
                        break;
                }
            }
        }

        return false;
    }

    public void updateTabStatus() {
        // mMaxPage is the furthest page the current answers unlock, and tab i is enabled when i <=
        // mMaxPage; for example, mMaxPage 1 enables tabs 0 and 1.
        mMaxPage = ATFormStructure.getCurrentFormPage(mAnswers, getDataManager().getAppropriateQuestionnaire().getPages());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                mAdapter.setTabEnable(tabLayout, i, tab.getCustomView(), mMaxPage >= i);
            }
        }
    }

    private void setCurrentPage() {
        mCurrentPage = 0;
        mMaxPage = 0;

        updateTabStatus();
        // Stores a copy of the starting answers as the baseline that hasQuestionnaireChanges
        // compares against later.
        getDataManager().setUserQuestionnaireAnswers(new HashMap<>(mAnswers));
        updatePage(false);
    }

    private void updatePage(final boolean shouldAnimate) {
        int buttonResources = getButtonResources();

        viewPager.setCurrentItem(mCurrentPage, shouldAnimate);
        // The warning shows only on a page whose questions are all personal while personal info is
        // locked.
        txtPersonalDetailsWarning.setVisibility(isCurrentPagePersonalBlocked() && getDataManager().isPersonalInfoLocked() ? View.VISIBLE : View.GONE);
        btnNext.setText(getResourceManager().getResource(getActivity(), buttonResources));
    }

    /**
     * Edit mode shows the update label unless the page is a locked personal page, where the button
     * only moves on. Otherwise the last tab gets Submit and earlier tabs get Next; with 4 tabs,
     * page 3 gives Submit.
     */
    private int getButtonResources() {
        if (isEditMode) {
            return !getDataManager().isPersonalInfoLocked() || !isCurrentPagePersonalBlocked() ?
                    R.string.appropriateness_test_general_update_details_button : R.string.appropriateness_test_general_next_button;
        } else {
            return mCurrentPage >= tabLayout.getTabCount() - 1 ? R.string.appropriateness_test_general_submit_button : R.string.appropriateness_test_general_next_button;
        }
    }

    /**
     * A page counts as blocked only when the lock is on and every question on it is personal; a
     * page with no questions also counts as blocked.
     */
    private boolean isCurrentPagePersonalBlocked() {
        if (getDataManager().isPersonalInfoLocked()) {
            Map<ATField, ATQuestion> atQuestionnaire = getDataManager().getAppropriateQuestionnaire().getPages().get(mCurrentPage);

            for (ATField atField : atQuestionnaire.keySet()) {
                ATQuestion question = atQuestionnaire.get(atField);

                if (!question.isPersonal()) return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void onUserAnswerUpdated(ATField atField, String answer) {
        // Works on a copy of the field's list and stores that copy, so the list the map held
        // before is never mutated.
        List<String> questionnaireField = mAnswers.get(atField) != null ? new ArrayList<>(mAnswers.get(atField)) : new ArrayList<>();

        // A null answer leaves the map unchanged.
        if (answer == null) return;

        switch (atField.getType()) {
            case FREE_TEXT:
            case CHECKBOX:
            case PHONE_NUMBER:
            case SINGLE_CHOICE:
            case TOGGLE_BUTTON:
            // Single-value types keep only the latest answer, replacing any earlier one.
            case AGE_INTERVALS: {
                if (!questionnaireField.isEmpty()) {
                    questionnaireField.clear();
                }

                questionnaireField.add(answer);
            }
            break;

            // Multiple choice toggles an answer: one already present is removed, otherwise it is
            // appended. Example: [a,b] with b gives [a]; with c gives [a,b,c].
            case MULTIPLE_CHOICE: {
                boolean shouldAdd = true;
                // Iterates over a copy because the loop removes items from questionnaireField.
                List<String> multipleQuestionnaireField = new ArrayList<>(questionnaireField);
                for (String s : multipleQuestionnaireField) {
                    if (s.equals(answer)) {
                        // answer already exists, then remove it
                        questionnaireField.remove(answer);
                        shouldAdd = false;
                    }
                }

                if (shouldAdd) {
                    questionnaireField.add(answer);
                }
            }
            break;
        }

        // A true US citizen toggle disables Next, and a false one enables it again.
        if (atField.getType() == ATQuestionType.TOGGLE_BUTTON && atField == ATField.US_CITIZEN) {
            btnNext.setEnabled(!ATBasicField.convertStringToBool(answer));
        }

        mAnswers.put(atField, questionnaireField);
        mAdapter.setUserQuestionnaireAnswers(mAnswers);
    }

    @Override
    public void onCurrentFragmentChanged(AppropriatenessTestBasicFragmentKt fragment) {
        this.mFragment = fragment;
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);

        try {
            // If the host does not implement IATListener, the cast fails, only a log line is
            // written, and mIATListener stays null.
            mIATListener = (IATListener)context;
        }
        catch (ClassCastException ex) {
            Log.v(FRAGMENT_TAG, "activity must implement IATListener");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the adapter when this fragment becomes visible, once the view has created it.
        if (isVisibleToUser) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
