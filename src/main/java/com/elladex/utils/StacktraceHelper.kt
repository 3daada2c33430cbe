@file:JvmName("StacktraceHelper")

package com.elladex.utils

/**
 * Returns up to number caller frames, each formatted as class:method:line.
 */
fun getTopNLines(number: Int): List<String> {
    // skip the frames of getStackTrace and this helper itself
    return Thread.currentThread().stackTrace.drop(3).take(number)
            .map { it.format() }
}

private fun StackTraceElement.format(): String {
    return "$className:$methodName:$lineNumber"
}
