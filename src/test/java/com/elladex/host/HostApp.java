package com.elladex.host;

import com.elladex.Trade360App;
import com.google.firebase.FirebaseApp;

/**
 * The app's Application as Robolectric hosts it. On a device, the manifest's FirebaseInitProvider initialises
 * Firebase before Application.onCreate; Robolectric starts no content provider, so the host does that one step.
 */
public class HostApp extends Trade360App {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
