@file:JvmName("ViewEx")

package com.elladex.utils.extensions

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import java.util.Locale

/**
 * Reads the default locale rather than this view's own layout direction, so every view gives the
 * same answer.
 */
val View.isRtl: Boolean
    get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

// Prefixes the text with a right-to-left mark when the default locale is RTL
fun TextView.setRtlText(text: CharSequence) {
    this.text = if (isRtl) "\u200F$text" else text
}
