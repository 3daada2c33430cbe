package com.elladex.ui.general

import android.text.TextUtils

import kotlin.Pair

/**
 * Builds a hidden form that posts params to url as soon as the page loads. Returns "" when params
 * is empty.
 */
private fun convertPostDataToHtmlForm(params: List<Pair<String, String>>, url: String): String {
    val sb = StringBuilder()

    if (params.isEmpty()) {
        return ""
    }

    sb.append("<html>")
    sb.append("<body onload='document.frm1.submit()'>")
    sb.append("<form action=\'${TextUtils.htmlEncode(url)}\' " +
            "style='visibility:hidden' " +
            "acceptCharset=\'UTF-8\' " +
            "method=\'post\' " +
            "name='frm1'>")

    try {
        // Keys and values are HTML-encoded so quotes cannot break out of the single-quoted
        // attributes.
        for ((key, value) in params) {
            sb.append("<input name='${TextUtils.htmlEncode(key)}' value='${TextUtils.htmlEncode(value)}'/>")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // Runs even if the loop throws, so the markup is always closed.
        sb.append("</form>")
        sb.append("</body>")
        sb.append("</html>")
    }

    return sb.toString()
}
