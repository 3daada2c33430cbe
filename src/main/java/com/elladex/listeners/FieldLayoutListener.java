/*
 * Callbacks for a field expanding or collapsing, and for a View that needs scrolling.
 */
package com.elladex.listeners;

import android.view.View;

public interface FieldLayoutListener {
    void onFieldExpanded();

    void onFieldCollapsed();

    void onFieldNeedsScrolling(View view);
}
