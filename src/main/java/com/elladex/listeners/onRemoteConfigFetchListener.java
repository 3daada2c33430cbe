/*
 * Callback receiving fetched remote configuration as a string-to-string map.
 */
package com.elladex.listeners;

import java.util.HashMap;

public interface onRemoteConfigFetchListener {

    void onFetchFinished(HashMap<String, String> remoteConfig);
}
