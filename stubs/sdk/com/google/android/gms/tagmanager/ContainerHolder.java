// Stand-in for Google Tag Manager (play-services-tagmanager), which no registry serves: the app only
// stores and returns a ContainerHolder, so the type has no members.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
}
