/*
 * Callbacks receiving the View that has been expanded or collapsed.
 */
package com.elladex.listeners;

import android.view.View;

public interface ViewExpandCollapseListener {
    void onViewExpanded(View view);
    void onViewCollapsed(View view);
}
