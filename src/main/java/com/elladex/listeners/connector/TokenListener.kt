/*
 * Callback that is handed a Context when a token is judged invalid.
 */
package com.elladex.listeners.connector

import android.content.Context

interface TokenListener {

    fun inValidToken(mContext: Context)
}
