package com.elladex.ui.views.feed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator used while the feed highlights an event: the changed row cross-fades slowly, so
 * the highlight background that the adapter sets on rebind fades in instead of flashing.
 */
public class FeedHighlightItemAnimator extends DefaultItemAnimator {

    private static final long HIGHLIGHT_CHANGE_DURATION = 1000;

    public FeedHighlightItemAnimator() {
        super();
        setSupportsChangeAnimations(true);
        setChangeDuration(HIGHLIGHT_CHANGE_DURATION);
    }
}
