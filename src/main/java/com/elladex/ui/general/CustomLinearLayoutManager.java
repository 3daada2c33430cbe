package com.elladex.ui.general;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for lists whose adapters are refreshed wholesale with
 * notifyDataSetChanged (feed, trading history). Predictive item animations are off, because they
 * need stable before/after positions that such refreshes don't give.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
