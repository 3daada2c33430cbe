/*
 * Single method through which a Fragment is passed in as the listener.
 */
package com.elladex.listeners;

import androidx.fragment.app.Fragment;

public interface AssetFragmentInterface {
    void setListener(Fragment listener);
}
