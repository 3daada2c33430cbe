/*
 * Builds java.util.Stack instances, either empty or pushed with the given items so the last
 * argument ends on top.
 */
package com.elladex.utils.extensions

import java.util.Stack

fun <T> stackOf(vararg items: T): Stack<T> = if (items.isEmpty()) Stack() else Stack<T>().apply { addAll(items.toList()) }

fun <T> emptyStack() = Stack<T>()
