/*
 * Receives a long press on an item; returning true consumes it.
 */
package com.ixralio.lib.core.widget.recyclerview;

/**
 * 长按事件监听器
 */
public interface OnItemLongClickListener<Data> {
    boolean onItemLongClickListener(AbsRecyclerAdapter.ViewHolder<Data> holder, Data data);
}
