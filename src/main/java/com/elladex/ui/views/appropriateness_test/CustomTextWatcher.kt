/*
 * A TextWatcher that removes digits and the listed symbols from the EditText it is attached to.
 * beforeTextChanged marks edits that take away at least as many characters as they add, and
 * onTextChanged skips the next call after such an edit. Other edits are rebuilt from the allowed
 * characters and written back, with the cursor adjusted.
 */
package com.elladex.ui.views.appropriateness_test

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class CustomTextWatcher(private val editText: EditText) : TextWatcher {

    private var delete = false


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Deleting one character gives count 1 and after 0, so the flag is set, and so does
        // replacing a character with one other.
        if (count >= after) {
            delete = true;
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (delete) {
            delete = false
            return
        }

        if (editText.text.length > s.length)
            return;

        // Rewrite the text without symbols and digits, detaching the watcher to avoid recursion
        editText.removeTextChangedListener(this)
        val allowedChars = ArrayList<Char>()
        for (i in 0 until s.length) {
            if (!excludeWithNumerals.contains(s[i])) {
                allowedChars.add(s[i])
            }
        }
        val sb = StringBuilder()
        for (c in allowedChars) {
            sb.append(c)
        }
        if (sb.length != s.length) {
            val end = start + count
            // The cursor moves back by the number of excluded characters before the edit's end.
            // Typing "5" after "Ann" gives end 4 with one excluded, so the text becomes "Ann" with
            // the cursor at 3.
            val cursor = end - s.subSequence(0, end).count { excludeWithNumerals.contains(it) }
            editText.setText(sb)
            editText.setSelection(cursor)
        }
        editText.addTextChangedListener(this)

    }

    override fun afterTextChanged(s: Editable) {}

    companion object {
        private const val excludeWithNumerals = "[]{}<>,./|\\?!@#\$%^&*()+=§±`~:;\"1234567890"
    }
}
