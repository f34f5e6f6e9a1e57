/*
 * Receives a tap on an adapter item with its holder and bound data.
 */
package com.ixralio.lib.core.widget.recyclerview;

/**
 * 点击事件监听器
 */
public interface OnItemClickListener<Data> {
    void onItemClickListener(AbsRecyclerAdapter.ViewHolder<Data> holder, Data data);
}
