/*
 * Lets a view holder hand changed data back to its adapter.
 */
package com.ixralio.lib.core.widget.recyclerview;

/**
 * 数据更新的情况下，通知Adapter进行刷新
 */
public interface AdapterCallback<Data> {
    void update(Data data, AbsRecyclerAdapter.ViewHolder<Data> holder);
}
