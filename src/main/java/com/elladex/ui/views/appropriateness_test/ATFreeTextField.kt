/*
 * A free-text question view that shows either the read-only layout with the first stored answer or
 * an editable EditText layout. In the editable case, the inflated views get the view model's ids
 * and layout rules, and the focus listener handles validation. Gaining focus clears the error
 * state and losing it validates, and either way a valid text is passed to onValueChanged.
 * isFieldValid forces that blur path and then validates again. NAME and SURNAME fields also get a
 * CustomTextWatcher that strips digits and symbols while typing.
 */
package com.elladex.ui.views.appropriateness_test

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import com.elladex.R
import com.elladex.listeners.AppropriatenessTestFragmentListener
import com.elladex.models.atest.ATField
import com.elladex.utils.LayoutUtils
import com.elladex.utils.MiscUtils
import com.elladex.view_models.ATFieldViewModel

@SuppressLint("ViewConstructor")
class ATFreeTextField : ATBasicField {

    private var editField: EditText? = null

    /**
     * Returns an empty string before initField and in read-only mode, because editField is set
     * only in the editable branch.
     */
    fun getText(): CharSequence = editField?.text?.toString() ?: ""

    fun setText(text: CharSequence) {
        editField?.setText(text)
    }

    constructor(context: Context) : super(context)

    /**
     * Starts true, so the field counts as valid until validate or the focus listener changes it.
     */
    internal var isValid: Boolean = true

    /**
     * Clearing focus on a focused field fires the focus listener, which validates and may report
     * the value. The explicit validate covers a field that had no focus.
     */
    override fun isFieldValid(): Boolean {
        editField?.clearFocus()
        validate()

        return isValid
    }

    override fun initField(
        listener: AppropriatenessTestFragmentListener,
        viewModel: ATFieldViewModel
    ) {
        super.initField(listener, viewModel)

        if (isNonEditable) {
            // getOrNull avoids the exception that the answer property would raise on an empty
            // answer list.
            setNonEditableFiled(mViewModel.userAnswers.getOrNull(0) ?: "")
        } else {
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.at_free_text_field_layout, this, true)

            // These lookups must come before setLayoutViewIds, which dereferences txtTitle and
            // fieldErr with !!.
            txtTitle = findViewById(R.id.txtTitle)
            editField = findViewById(R.id.editField)
            fieldErr = findViewById(R.id.fieldErr)

            setLayoutViewIds()
            setFreeTextField()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editField?.isEnabled = enabled
    }

    override fun validate() {
        // Read-only and disabled fields pass without a check on the text. An enabled field holding
        // "A" fails on length, while "Al" passes unless a rule in field.validationRules returns
        // false for it.
        val answer = getText().toString()
        // Valid when at least two characters long and every validation rule accepts it
        isValid = isNonEditable || !isEnabled || (
                answer.length >= 2 && field.validationRules.none { !it.invoke(answer) })
        if (isValid) {
            fieldErr?.hide()
            editField?.let { LayoutUtils.setBackgroundResourceFixPadding(it, R.drawable.input_field_background) }
        } else {
            fieldErr?.setErrorMessage(
                MiscUtils.getApp(context).resourceManager.atValidationErrorRequired,
                true
            )
            fieldErr?.show()
            editField?.let { LayoutUtils.setBackgroundResourceFixPadding(it, R.drawable.input_field_errored_text_background) }
        }
    }

    /**
     * Ids are assigned before the layout rules because those rules refer to titleId and fieldId.
     * The error view is aligned to the top and end of the edit field, so it sits over the field's
     * corner.
     */
    private fun setLayoutViewIds() {
        txtTitle!!.id = mViewModel.titleId
        editField?.id = mViewModel.fieldId
        fieldErr!!.id = mViewModel.errorViewId
        fieldErr!!.resetBottomPadding()

        editField?.let {
            it.layoutParams = (it.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(BELOW, mViewModel.titleId)
            }
        }

        fieldErr!!.layoutParams = (fieldErr!!.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(ALIGN_END, mViewModel.fieldId)
            addRule(ALIGN_TOP, mViewModel.fieldId)
        }

    }

    private fun setFreeTextField() {
        val fieldId = mViewModel.question.questionId
        txtTitle?.text = getTitleForField(fieldId)


        editField?.let {
            it.tag = fieldId

            if (mViewModel.userAnswers.isNotEmpty()) {
                it.setText(mViewModel.userAnswers[0])
            }

            // On focus, the error look is reset and isValid becomes true, so the check below also
            // reports the current text when the field is entered, not just when it is left.
            it.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    isValid = true
                    LayoutUtils.setBackgroundResourceFixPadding(it, R.drawable.input_field_background)
                    fieldErr?.hide()
                } else {
                    validate()
                }

                if (isValid) {
                    onValueChanged(it.text.toString())
                }
            }
        }

        shouldAddTextWatcher(fieldId)

    }

    /**
     * Only NAME and SURNAME get the filtering watcher, and all other question ids accept any
     * characters.
     */
    private fun shouldAddTextWatcher(fieldId: ATField) {
        when (fieldId) {
            ATField.NAME, ATField.SURNAME -> {
                editField?.let {
                    val textWatcher = CustomTextWatcher(it)
                    it.addTextChangedListener(textWatcher)
                }

            }
            else -> {
            }
        }
    }
}
