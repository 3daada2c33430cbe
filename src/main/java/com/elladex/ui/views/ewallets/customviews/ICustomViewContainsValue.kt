/*
 * Exposes the current input of a custom view as a string.
 */
package com.elladex.ui.views.ewallets.customviews

interface ICustomViewContainsValue {
    val inputValue: String
}
