/*
 * A text view that adds no behaviour of its own; the @JvmOverloads constructor gives Java callers
 * and XML inflation the one-, two- and three-argument forms.
 */
package com.elladex.ui.views.ewallets.customviews

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class LabelTextField @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr)
