/*
 * Static holder for one shared ContainerHolder. The getter returns null until the setter runs, and
 * each later set replaces the value.
 */
package com.elladex.helpers;

import com.google.android.gms.tagmanager.ContainerHolder;

public class TagManagerContainerSingleton {

    private TagManagerContainerSingleton() {
    }

    private static ContainerHolder containerHolder;

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder container) {
        containerHolder = container;
    }
}
