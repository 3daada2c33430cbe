/*
 * Abstract text field that checks itself when it loses focus and reports the result to a
 * FieldValidationListener. Subclasses supply isValid and validationErrorText, and checkValidation
 * reads them. The listener is either an object set directly or an internal proxy that passes each
 * event on to lambdas. Whichever setter runs last decides which one receives events.
 */
package com.elladex.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.elladex.listeners.FieldValidationListener
import com.elladex.models.ValidationRule
import java.util.ArrayList

abstract class SmartValidationEditText : SmartTextInputEditText {
    /**
     * When this is null, checkValidation still reads isValid but no event reaches anyone.
     */
    private var mValidationListener: FieldValidationListener? = null

    @JvmField
    protected var mShouldValidate = true

    // Callbacks
    private var onFieldResolvedCallback: (() -> Unit)? = {}
    /**
     * These default to empty lambdas, but the lambda setter stores null for any argument left out,
     * and the ?.invoke calls then skip it.
     */
    private var onShowValidationErrorCallback: ((String) -> Unit)? = {}
    private var onClearValidationErrorCallback: (() -> Unit)? = {}
    private var onFieldValidCallback: (() -> Unit)? = {}
    private var onFieldInvalidCallback: (() -> Unit)? = {}
    private var onFieldInvalidWithRulesCallback: ((ArrayList<ValidationRule>) -> Unit)? = {}

    // Listener
    private val proxyValidationListener = object : FieldValidationListener {
        // Each override forwards to the lambda with the matching shape; nothing else happens in
        // the proxy.
        override fun onFieldResolved() {
            onFieldResolvedCallback?.invoke()
        }

        override fun onShowValidationError(error: String) {
            onShowValidationErrorCallback?.invoke(error)
        }

        override fun onClearValidationError() {
            onClearValidationErrorCallback?.invoke()
        }

        override fun onFieldValid() {
            onFieldValidCallback?.invoke()
        }

        override fun onFieldInvalid() {
            onFieldInvalidCallback?.invoke()
        }

        // Rule-list failures go to their own callback, separate from the no-argument
        // onFieldInvalid.
        override fun onFieldInvalid(ruleList: ArrayList<ValidationRule>) {
            onFieldInvalidWithRulesCallback?.invoke(ruleList)
        }
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * Setting a listener here replaces the proxy, so stored lambdas stop firing even though they
     * remain in their fields.
     */
    fun setFieldValidationListener(listener: FieldValidationListener?) {
        mValidationListener = listener
    }

    @JvmOverloads
    fun setFieldValidationListener(
        onFieldResolvedCallback: (() -> Unit)? = null,
        onShowValidationErrorCallback: ((String) -> Unit)? = null,
        onClearValidationErrorCallback: (() -> Unit)? = null,
        onFieldValidCallback: (() -> Unit)? = null,
        onFieldInvalidCallback: (() -> Unit)? = null,
        onFieldInvalidWithRulesCallback: ((ArrayList<ValidationRule>) -> Unit)? = null
    ) {
        this.onFieldResolvedCallback = onFieldResolvedCallback
        this.onShowValidationErrorCallback = onShowValidationErrorCallback
        this.onClearValidationErrorCallback = onClearValidationErrorCallback
        this.onFieldValidCallback = onFieldValidCallback
        this.onFieldInvalidCallback = onFieldInvalidCallback
        this.onFieldInvalidWithRulesCallback = onFieldInvalidWithRulesCallback
        // The lambdas only take effect once the proxy becomes the active listener.
        mValidationListener = proxyValidationListener
    }

    private fun init(attrs: AttributeSet?) {
        // In layout preview no focus listener is attached, so the field never validates there.
        if (isInEditMode) return

        // Clear the error while editing, validate when focus leaves the field
        setOnFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Regaining focus clears any shown error before the user edits.
                clearValidationError()
            } else {
                checkValidation()
            }
        })
    }

    fun setShouldValidate(shouldValidate: Boolean) {
        mShouldValidate = shouldValidate
    }

    fun checkValidation() {
        // If isValid is false, the error text is sent first and onFieldInvalid second, so a
        // listener gets the message before the failure signal.
        if (isValid) {
            clearValidationError()
            mValidationListener?.onFieldValid()
        } else {
            showValidationError(validationErrorText)
            mValidationListener?.onFieldInvalid()
        }
    }

    private fun showValidationError(error: String) {
        mValidationListener?.onShowValidationError(error)
    }

    private fun clearValidationError() {
        mValidationListener?.onClearValidationError()
    }

    abstract val validationErrorText: String
    abstract val isValid: Boolean
}
