/*
 * Grid layout manager whose vertical scrolling is fixed at construction; when disabled,
 * canScrollVertically reports false, so the RecyclerView won't scroll vertically.
 */
package com.ixralio.lib.core.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled;

    public MyGridLayoutManager(Context context, int spanCount, boolean isScrollEnabled) {
        super(context, spanCount);
        this.isScrollEnabled = isScrollEnabled;
    }

    @Override public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
