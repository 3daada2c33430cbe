/*
 * Builds one questionnaire fragment per pager position plus the matching tab headers, with the
 * page count fixed by a static list of four tabs. For each position, getItem takes that page's
 * entries from the shared answer map and swaps locked personal answers for read-only text. It then
 * orders the page's questions by the static form structure. setUserQuestionnaireAnswers replaces
 * the shared answer map.
 */
package com.elladex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.elladex.R
import com.elladex.api.responses.ATQuestionnaireFormResponseData
import com.elladex.listeners.AppropriatenessTestFragmentListener
import com.elladex.managers.DataManager
import com.elladex.models.atest.ATField
import com.elladex.models.atest.ATPage
import com.elladex.models.kyc.ATQuestion
import com.elladex.ui.kyc.questionnaire.ATFormStructure
import com.elladex.ui.kyc.questionnaire.fieldPageNumber
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestBasicFragmentKt
import com.elladex.utils.MiscUtils

class AppropriatenessTestAdapterKt(
    private val mContext: Context,
    fm: FragmentManager,
    private val mATForm: ATQuestionnaireFormResponseData,
    private var mUserQuestionnaireAnswers: Map<ATField, List<String>>,
    private val mIsPersonalInfoLocked: Boolean,
    private val mListener: AppropriatenessTestFragmentListener
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Position indexes ATFormStructure.form and mATForm.pages as well as tabs, so both must hold
     * at least getCount() entries or this throws.
     */
    override fun getItem(position: Int): Fragment {
        val questionnaireAnswers = createAnswersMap(position)
        val pageStructure = ATFormStructure.form[position]
        val pageFields = mATForm.pages[position]
        val orderedFields =
            createPageFieldsOrder(pageStructure, pageFields)
        // The warning appears only on the first page, and only while personal info is editable.
        val fragment = AppropriatenessTestBasicFragmentKt.newInstance(
            showWarning = (position == 0 && !mIsPersonalInfoLocked),
            userAnswer = questionnaireAnswers,
            pageQuestions = orderedFields,
            listener = mListener
        )
        return fragment
    }

    /**
     * Keeps answers whose field lies on this page, and when personal info is locked, formats each
     * personal one for display. getValue throws if an answered field has no question on the page.
     */
    private fun createAnswersMap(pageNumber: Int): Map<ATField, List<String>> {
        val pageFields = mATForm.pages[pageNumber]
        val app = MiscUtils.getApp(mContext)
        val dataManager = app.getDataManager()
        return mUserQuestionnaireAnswers.toList().filter { it.first.fieldPageNumber == pageNumber }
            .toMap()
            .mapValues {
                if (mIsPersonalInfoLocked && pageFields.getValue(it.key).isPersonal) {
                    getNonEditableAnswerFormatted(dataManager, it.key, mUserQuestionnaireAnswers)
                } else {
                    it.value
                }
            }
    }

    /**
     * NAME joins salutation, name and surname with spaces. ADDRESS1 puts address, city, the
     * countryMappings entry for the country code, and zip on separate lines. Each field read needs
     * at least one value, or getValue or [0] throws.
     */
    private fun getNonEditableAnswerFormatted(
        dataManager: DataManager,
        id: ATField,
        answers: Map<ATField, List<String>>
    ): List<String> {
        return when (id) {
            ATField.NAME -> listOf(
                "${answers.getValue(ATField.SALUTATION)[0]} ${answers.getValue(ATField.NAME)[0]} ${answers.getValue(ATField.SURNAME)[0]}"
            )
            ATField.ADDRESS1 -> listOf(
                "${answers.getValue(ATField.ADDRESS1)[0]}${System.lineSeparator()}" +
                        "${answers.getValue(ATField.CITY)[0]}${System.lineSeparator()}" +
                        "${dataManager.countryMappings[answers.getValue(ATField.COUNTRY)[0]]}${System.lineSeparator()}" +
                        answers.getValue(ATField.ZIP_CODE)[0]
            )
            else -> answers.getValue(id)
        }
    }

    /**
     * Order follows the static page structure. The two display-only fields get a locally built
     * ATQuestion, and fields absent from pageFields are dropped.
     */
    private fun createPageFieldsOrder(
        pageStructure: ATPage,
        pageFields: Map<ATField, ATQuestion>
    ): List<ATQuestion> {
        return pageStructure.fields.map {
            when (it) {
                ATField.TRADING_EXPERIENCE_EXPLAINER -> ATQuestion(it)
                ATField.AGREE_WITH_TERMS_AND_CONDITIONS_TITLE -> ATQuestion(it)
                else -> pageFields[it]
            }
        }
            .filterNotNull()
    }

    override fun getCount(): Int = tabs.size

    /**
     * Existing fragments keep their old answers; only pages that getItem builds after this call
     * see the new map.
     */
    fun setUserQuestionnaireAnswers(answers: Map<ATField, List<String>>) {
        mUserQuestionnaireAnswers = answers
    }

    fun getTabView(context: Context, position: Int): View {
        val page = tabs[position]
        val v = LayoutInflater.from(context).inflate(R.layout.appropriatenss_test_tab_layout, null)
        v.findViewById<TextView>(R.id.iconTab).setText(page.iconSymbolResId)
        val txtTab = v.findViewById<TextView>(R.id.txtTab)
        val app = MiscUtils.getApp(context)
        txtTab.text =
            app.getResourceManager().getResource(context, page.titleResId)
        txtTab.tag = page.tag
        return v
    }

    /**
     * Icon and title get the enabled state, and the strip's tab view gets clickability; the custom
     * view gets the opposite clickability.
     */
    fun setTabEnable(tabLayout: TabLayout, position: Int, customView: View, enabled: Boolean) {
        val iconTab = customView.findViewById<TextView>(R.id.iconTab)
        val txtTab = customView.findViewById<TextView>(R.id.txtTab)
        customView.isClickable = !enabled

        // Assumes the TabLayout's first child is a LinearLayout holding tab views in position
        // order, otherwise the cast throws.
        val tabStrip = tabLayout.getChildAt(0) as LinearLayout
        val tabView: View = tabStrip.getChildAt(position)
        tabView.isClickable = enabled
        iconTab.isEnabled = enabled
        txtTab.isEnabled = enabled
    }

    companion object {
        private val tabs =
            listOf(ATPage.PAGE_PERSONAL, ATPage.PAGE_CONTACT, ATPage.PAGE_FINANCIAL, ATPage.PAGE_TRADING)
    }
}
