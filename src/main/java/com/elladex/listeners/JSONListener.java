/*
 * Callbacks delivering a received JSONObject or signalling a network error.
 */
package com.elladex.listeners;

import org.json.JSONObject;

public interface JSONListener
{
    void onJSONReceived(JSONObject object);
    void onNetworkError();
}
