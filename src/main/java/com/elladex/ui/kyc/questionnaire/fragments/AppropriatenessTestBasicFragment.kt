/*
 * Shows one questionnaire page built from the question list passed in its arguments, prefilled
 * with the user's saved answers. Field value changes flow into onFieldValueChanged, where a
 * country or nationality answer enables or disables a dependent MIFIR field on the same page.
 * validatePage checks the enabled fields and scrolls the first invalid one into the middle of the
 * scroll view. Instances must come from newInstance, because the listener is assigned there rather
 * than stored in the arguments.
 */
package com.elladex.ui.kyc.questionnaire.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.os.bundleOf
import androidx.core.view.children

import com.elladex.R
import com.elladex.listeners.AppropriatenessTestFragmentListener
import com.elladex.models.atest.ATField
import com.elladex.models.atest.ATField.AGREE_WITH_TERMS_AND_CONDITIONS_TITLE
import com.elladex.models.atest.ATField.COUNTRY
import com.elladex.models.atest.ATField.MIFIR
import com.elladex.models.atest.ATField.MIFIR2
import com.elladex.models.atest.ATField.NATIONALITY
import com.elladex.models.atest.ATField.TRADING_EXPERIENCE_EXPLAINER
import com.elladex.models.enums.ATQuestionType.AGE_INTERVALS
import com.elladex.models.enums.ATQuestionType.CHECKBOX
import com.elladex.models.enums.ATQuestionType.FREE_TEXT
import com.elladex.models.enums.ATQuestionType.MULTIPLE_CHOICE
import com.elladex.models.enums.ATQuestionType.PHONE_NUMBER
import com.elladex.models.enums.ATQuestionType.SINGLE_CHOICE
import com.elladex.models.enums.ATQuestionType.TOGGLE_BUTTON
import com.elladex.models.kyc.ATQuestion
import com.elladex.ui.base.BaseFragment
import com.elladex.ui.views.appropriateness_test.ATBasicField
import com.elladex.ui.views.appropriateness_test.ATCheckBoxField
import com.elladex.ui.views.appropriateness_test.ATDOBField
import com.elladex.ui.views.appropriateness_test.ATFreeTextField
import com.elladex.ui.views.appropriateness_test.ATMultiSelectionField
import com.elladex.ui.views.appropriateness_test.ATPhoneNumField
import com.elladex.ui.views.appropriateness_test.ATSpinnerField
import com.elladex.ui.views.appropriateness_test.ATToggleField
import com.elladex.utils.LayoutUtils
import com.elladex.view_models.ATFieldViewModel
import com.uxcam.UXCam
import kotlinx.android.synthetic.main.appropriateness_test_fragment_layout.view.*

class AppropriatenessTestBasicFragmentKt : BaseFragment() {

    // Set only by newInstance and used during view setup and in onResume, so a fragment built any
    // other way would fail when it first touches this.
    private lateinit var listener: AppropriatenessTestFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.appropriateness_test_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setRTLPreferences(view)
        // Tapping the empty area around the fields dismisses the soft keyboard.
        requireView().fieldContainer.setOnClickListener {
            LayoutUtils.hideSoftKeyboard(it.context)
        }

        setupQuestionsForm()

        // The warning container stays in its layout state unless the caller asked for it.
        if (requireArguments().getBoolean(KEY_SHOW_WARNING)) {
            requireView().falseDetailsWarningContainer.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Tells the listener which page fragment is now showing each time it returns to the
        // foreground.
        listener.onCurrentFragmentChanged(this)
    }

    private fun setupQuestionsForm() {
        val container = requireView().fieldLinearContainer
        val args = requireArguments()
        // The cast is unchecked; newInstance stores the map under this key.
        val userAnswers = args.getSerializable(KEY_USER_ANSWER) as Map<ATField, List<String>>
        val pageQuestions = args.getParcelableArrayList<ATQuestion>(KEY_PAGE_QUESTIONS)!!
        pageQuestions.forEach { question ->
            val view = getViewForField(question)
            // Only ATBasicField views get a model and change callback; explainer and title layouts
            // are added as plain views.
            if (view is ATBasicField) {
                val questionId = question.questionId
                // A question the user never answered starts with an empty answer list.
                val userAnswer = userAnswers[questionId] ?: emptyList()
                view.initField(listener, ATFieldViewModel(questionId, question, userAnswer, ""))
                view.setValueChangedListener(::onFieldValueChanged)
            }
            container.addView(view)
            // Hides every field view from UXCam session recordings.
            UXCam.occludeSensitiveView(view)
        }

        // apply the dependent field state for an already answered country or nationality
        val question = pageQuestions.find {
            (it.questionId == ATField.COUNTRY || it.questionId == ATField.NATIONALITY)
                && !userAnswers[it.questionId].isNullOrEmpty()
        }
        // Replays the saved value through the change handler so the dependent field's enabled
        // state matches on first display. If the page has both questions, only the first in
        // question order is replayed.
        if (question != null) {
            onFieldValueChanged(question.questionId, userAnswers.getValue(question.questionId).first())
        }
    }

    private fun getViewForField(question: ATQuestion) =
        when (question.questionId.type) {
            SINGLE_CHOICE -> ATSpinnerField(context)
            FREE_TEXT -> ATFreeTextField(requireContext())
            TOGGLE_BUTTON -> ATToggleField(context)
            AGE_INTERVALS -> ATDOBField(context)
            PHONE_NUMBER -> ATPhoneNumField(context)
            CHECKBOX -> ATCheckBoxField(context)
            MULTIPLE_CHOICE -> ATMultiSelectionField(context)
            else -> LayoutInflater.from(requireContext()).inflate(getSpecialFieldLayoutId(question), null, true)
        }

    private fun getSpecialFieldLayoutId(question: ATQuestion) =
        when (question.questionId) {
            TRADING_EXPERIENCE_EXPLAINER -> R.layout.at_trading_exprience_explainer
            AGREE_WITH_TERMS_AND_CONDITIONS_TITLE -> R.layout.at_agree_with_terms_and_conditions_title
            else -> 0
        }


    // region SHOW/HIDE FIELD LOGIC

    private fun onFieldValueChanged(field: ATField, value: String) {
        val fields = requireView().fieldLinearContainer.children.filterIsInstance<ATBasicField>()
        val dependentField = when (field) {
            // Each trigger field controls one dependent field, and nothing happens when that
            // dependent field is not on this page.
            COUNTRY -> fields.firstOrNull { it.field == MIFIR2 } ?: return
            NATIONALITY -> fields.firstOrNull { it.field == MIFIR } ?: return
            else -> return
        }
        val availableValues = dependentField.field.availableLocales
        // An empty locale list means the field is always enabled. For example, with locales [DE,
        // FR] the value DE enables the field and US disables it.
        val enabled = availableValues.isEmpty() || availableValues.contains(value)

        dependentField.isEnabled = enabled
        dependentField.alpha = if (enabled) 1f else 0.2f

        // A disabled free-text field is emptied and revalidated, so a stale entry does not remain
        // in it.
        if (!enabled && dependentField is ATFreeTextField) {
            dependentField.setText("")
            dependentField.validate()
        }

        // The locale is passed on whether or not the field ended up enabled.
        dependentField.setLocale(value)
    }

    fun validatePage(): Boolean {
        val container = requireView().fieldLinearContainer
        // Disabled children are skipped, so a dependent field switched off by onFieldValueChanged
        // cannot block the page. The method returns true when no enabled field is invalid.
        val invalidField = container.children.filter { it.isEnabled }
            .filterIsInstance<ATBasicField>()
            .firstOrNull { !it.isFieldValid() } ?: return true

        // Posting defers the scroll to the main-thread queue, after the current call finishes.
        Handler().post {
            val top = invalidField.top
            val bottom = invalidField.bottom

            val container = requireView().vgScroll
            val containerHeight = container.height
            // This centers the field in the scroll view. For example, top 900, bottom 1000 and
            // height 800 give (1900 - 800) / 2 = 550, which places the field's midpoint of 950 at
            // 550 + 400.
            val centerPos = (top + bottom - containerHeight) / 2

            requireView().vgScroll.smoothScrollTo(0, centerPos)
        }

        return false
    }

    //endregion

    // region RTL

    private fun setRTLPreferences(view: View) {
        if (stateManager.getLayoutDirectionRTL(view.context)) {
            // Mirrors the whole page horizontally, then adds an empty LinearLayout that fills the
            // field container.
            view.rotationY = 180f
            val container = view.findViewById<RelativeLayout>(R.id.fieldContainer)
            val direction = LinearLayout(view.context)
            direction.layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

            container.addView(direction)
        }
    }
    //endregion

    companion object {

        private const val KEY_USER_ANSWER = "userAnswer"
        private const val KEY_SHOW_WARNING = "showWarning"
        private const val KEY_PAGE_QUESTIONS = "pageQuestions"

        fun newInstance(
            showWarning: Boolean,
            userAnswer: Map<ATField, List<String>>,
            pageQuestions: List<ATQuestion>,
            listener: AppropriatenessTestFragmentListener
        ) =
            AppropriatenessTestBasicFragmentKt().apply {
                // The answers map goes in through bundleOf, while the questions need an explicit
                // ArrayList because putParcelableArrayList accepts only that type.
                arguments = bundleOf(KEY_SHOW_WARNING to showWarning, KEY_USER_ANSWER to userAnswer).apply {
                    putParcelableArrayList(KEY_PAGE_QUESTIONS, ArrayList(pageQuestions))
                }
                this.listener = listener
            }
    }
}
