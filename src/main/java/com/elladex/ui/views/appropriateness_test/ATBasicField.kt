/*
 * An abstract RelativeLayout base for appropriateness-test question views, which subclasses fill
 * with either their own layout or a shared read-only one. initField must run before any member
 * that reads mViewModel or mListener, because both are lateinit and throw until they are assigned.
 * initField stores the listener and view model and decides isNonEditable, which subclasses check
 * before choosing what to inflate. Answer changes go through onValueChanged to the fragment
 * listener first and then to the optional callback. Titles are looked up by question id in the
 * view model's locale.
 */
package com.elladex.ui.views.appropriateness_test

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.elladex.R
import com.elladex.listeners.AppropriatenessTestFragmentListener
import com.elladex.models.atest.ATField
import com.elladex.ui.views.FieldError
import com.elladex.utils.MiscUtils
import com.elladex.view_models.ATFieldViewModel

abstract class ATBasicField : RelativeLayout {

    protected lateinit var mViewModel: ATFieldViewModel

    private lateinit var mListener: AppropriatenessTestFragmentListener
    private var valueChangedListener: ((field: ATField, value: String) -> Unit)? = null
    @JvmField
    protected var txtTitle: TextView? = null
    @JvmField
    protected var fieldErr: FieldError? = null
    @JvmField
    protected var isNonEditable = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    abstract fun isFieldValid(): Boolean

    /**
     * The fragment listener receives the raw nullable value, while the optional callback gets an
     * empty string in place of null.
     */
    fun onValueChanged(value: String?) {
        val field = mViewModel.question.questionId

        mListener.onUserAnswerUpdated(field, value)

        valueChangedListener?.let {
            it(field, value.orEmpty())
        }
    }

    open fun initField(listener: AppropriatenessTestFragmentListener, viewModel: ATFieldViewModel) {
        mListener = listener
        mViewModel = viewModel

        // Personal questions become read-only once the personal info is locked
        if (viewModel.question.isPersonal) {
            isNonEditable = MiscUtils.getApp(context).dataManager.isPersonalInfoLocked
        } else {
            isNonEditable = false
        }
    }

    /**
     * first() throws if userAnswers is empty, so overriders or callers need at least one stored
     * answer.
     */
    open protected val answer: String
        get() = mViewModel.userAnswers.first()

    val field: ATField
        get() = mViewModel.question.questionId

    open fun validate() {}

    /**
     * The title view is found by mViewModel.titleId, which exists only after a layout's title has
     * been given that id, so calling this before then fails on a null view.
     */
    fun setLocale(locale: String) {
        mViewModel.locale = locale
        findViewById<TextView>(mViewModel.titleId)
            .text = getTitleForField(field)
    }

    protected fun getTitleForField(field: ATField): String {
        return MiscUtils.getApp(context).resourceManager.getATFieldTitle(field, mViewModel.locale)
    }

    fun setValueChangedListener(listener: (ATField, String) -> Unit) {
        valueChangedListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        txtTitle?.setEnabled(enabled)
    }

    /**
     * The generic layout ids are replaced with the view model's ids before the BELOW rule is
     * added, since that rule refers to titleId. The local txtTitle shadows the property, which
     * keeps its earlier value.
     */
    protected fun setNonEditableFiled(answer: String) {
        LayoutInflater.from(context).inflate(
            R.layout.at_non_editable_field, this,
            true
        )
        val fieldId = mViewModel.question.questionId
        val txtTitle = findViewById<TextView>(R.id.txtTitle).also {
            it.id = mViewModel.titleId
            it.text = MiscUtils.getApp(context).resourceManager.getATFieldTitle(fieldId, mViewModel.locale)
        }
        findViewById<TextView>(R.id.txtField).also {
            it.id = mViewModel.fieldId
            it.text = answer
            (it.layoutParams as LayoutParams).addRule(BELOW, mViewModel.titleId)
        }
    }

    companion object {
        /**
         * Exact "YES" and "NO" map directly, and anything else goes to String.toBoolean, which is
         * true only for "true" in any case, so "yes" gives false.
         */
        @JvmStatic
        fun convertStringToBool(answer: String) = when (answer) {
            "YES" -> true
            "NO" -> false
            else -> answer.toBoolean()
        }

        /**
         * Produces only the upper-case forms that convertStringToBool maps directly, so a round
         * trip keeps the value.
         */
        @JvmStatic
        fun convertBoolToString(bool: Boolean) =
            if (bool) "YES" else "NO"
    }
}
