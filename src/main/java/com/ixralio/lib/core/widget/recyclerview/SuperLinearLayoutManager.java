/*
 * A linear layout manager whose vertical scrolling is fixed on or off at construction. The flag is
 * combined with the superclass check, so in horizontal orientation vertical scrolling stays off
 * whatever the flag says. Horizontal scrolling is never affected.
 */
package com.ixralio.lib.core.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class SuperLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled;

    public SuperLinearLayoutManager(Context context,  boolean isScrollEnabled) {
        super(context);
        this.isScrollEnabled=isScrollEnabled;
    }

    public SuperLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean isScrollEnabled) {
        super(context, orientation, reverseLayout);
        this.isScrollEnabled=isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled&&super.canScrollVertically();
    }
}
