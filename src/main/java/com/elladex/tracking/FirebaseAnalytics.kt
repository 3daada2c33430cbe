/*
 * Logs Firebase Analytics events: one records any object's class name and its Gson JSON form, the
 * other records a single text message.
 */
package com.elladex.tracking

import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson

fun Any.trackObjectState(eventName: String) {
    val gson = Gson()

    Firebase.analytics.logEvent(eventName) {
        param("class", this@trackObjectState.javaClass.name)
        // The receiver itself is serialized, so the whole object is sent as one parameter value.
        param("state", gson.toJson(this@trackObjectState))
    }
}

fun track(eventName: String, message: String) {
    Firebase.analytics.logEvent(eventName) {
        param("message", message)
    }
}
