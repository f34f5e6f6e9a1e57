/*
 * A grid layout manager whose vertical scrolling is fixed on or off at construction. When the flag
 * is false, canScrollVertically reports false, so the RecyclerView does not scroll vertically
 * itself.
 */
package com.ixralio.lib.core.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class SuperGridLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled;

    public SuperGridLayoutManager(Context context, int spanCount,boolean isScrollEnabled) {
        super(context, spanCount);
        this.isScrollEnabled=isScrollEnabled;
    }


    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled&&super.canScrollVertically();
    }
}
