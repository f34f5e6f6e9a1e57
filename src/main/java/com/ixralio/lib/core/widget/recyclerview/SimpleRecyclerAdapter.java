/*
 * Adapter that keeps its items in one list and uses each item's layout resource id as its view
 * type, so onCreateViewHolder inflates that id directly and asks the subclass for a holder. Each
 * new holder is tagged onto its view and given the adapter as callback, so updateData in a holder
 * reaches this adapter's update. Binding stores the item in the holder, calls onBind, then
 * installs click and long-click listeners that consult the intercept hooks before the registered
 * listeners. The mutators change the list and then send the matching notify call.
 */
package com.ixralio.lib.core.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixralio.lib.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** RecyclerView适配器基类. */
public abstract class SimpleRecyclerAdapter<Data, VH extends SimpleRecyclerAdapter.ViewHolder<Data>>
        extends RecyclerView.Adapter<VH> implements AdapterCallback<Data> {

    protected OnItemClickListener<Data> onItemClickListener;

    protected OnItemLongClickListener<Data> onItemLongClickListener;
    /**
     * Taken from the parent on each onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    protected Context mContext;

    /**
     * Final and returned by getDataList; edits made through that reference skip the notify calls
     * the mutators send.
     */
    protected final List<Data> mDataList = new ArrayList<>();

    public SimpleRecyclerAdapter() {}

    public SimpleRecyclerAdapter(Collection<Data> dataList) {
        additionalData(dataList);
    }

    /** 子类必须重写此方法来得到布局的id. */
    protected abstract int getLayoutIdFromItemViewType(int position, Data data);

    @Override
    public int getItemViewType(int position) {
        // Items sharing a layout share a view type and so share recycled holders.
        return getLayoutIdFromItemViewType(position, mDataList.get(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // Passing the parent without attaching applies its layout params while leaving
        // RecyclerView to add the view.
        final View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        VH viewHolder = onCreateViewHolder(view, viewType);
        if (viewHolder == null) return null;
        // Lets code holding only an item view look up its holder.
        view.setTag(R.id.tag_recycler_holder, viewHolder);
        viewHolder.setCallback(this);
        return viewHolder;
    }

    protected abstract VH onCreateViewHolder(View view, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, mDataList.get(position), position);
    }

    /**
     * Listeners are reset on every bind, so each captures the data and position of the latest
     * bind, not an earlier one.
     */
    public void onBindViewHolder(VH holder, Data data, int position) {
        holder.bind(data);
        holder.itemView.setOnClickListener(
                view -> {
                    // 拦截
                    if (onClickIntercept(holder, data, position)) return;
                    onItemClick(holder, data);
                });

        holder.itemView.setOnLongClickListener(
                v -> {
                    // Like the click listener, this passes the bound data, which the intercept saw
                    // too; the bound position may be stale after an insert or removal.
                    if (onLongClickIntercept(holder, data, position)) return false;
                    // Returning false when intercepted leaves the long press unhandled.
                    return onItemLongClick(holder, data);
                });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void update(Data data, ViewHolder<Data> viewHolder) {}

    /**
     * 拦截后不会调用#{@link #onItemClick(ViewHolder, Object)}
     *
     * @return true为拦截
     */
    public boolean onClickIntercept(VH holder, Data data, int position) {
        return false;
    }

    public void onItemClick(VH holder, Data data) {
        if (onItemClickListener != null) onItemClickListener.onItemClickListener(holder, data);
    }

    /**
     * 拦截后不会调用#{@link #onItemLongClick(ViewHolder, Object)}
     *
     * @return true为拦截
     */
    public boolean onLongClickIntercept(VH holder, Data data, int position) {
        return false;
    }

    public boolean onItemLongClick(VH holder, Data data) {
        if (onItemLongClickListener != null)
            return onItemLongClickListener.onItemLongClickListener(holder, data);
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener<Data> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<Data> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<Data> getDataList() {
        return mDataList;
    }

    /**
     * A null list leaves the data unchanged, while an empty one clears it.
     */
    public void replaceData(Collection<Data> list) {
        if (list == null) return;
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void cleanData() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void additionalData(Collection<Data> list) {
        // With 5 items and 3 added, size becomes 8, so the inserted range starts at 8 - 3 = 5 with
        // count 3.
        if (list == null || list.size() == 0) return;
        mDataList.addAll(list);
        notifyItemRangeInserted(mDataList.size() - list.size(), list.size());
    }

    public void additionalData(Data... data) {
        if (data == null || data.length == 0) return;
        mDataList.addAll(Arrays.asList(data));
        notifyItemRangeInserted(mDataList.size() - data.length, data.length);
    }

    public void additionalData(Data data) {
        // Unlike the collection overloads, a null item is skipped here.
        if (data == null) return;
        // Index getItemCount() equals the list size, so this appends and size - 1 is the new
        // position.
        mDataList.add(getItemCount(), data);
        notifyItemInserted(mDataList.size() - 1);
    }

    public void removeData(int position) {
        if (mDataList.size() == 0) return;
        // A position outside 0 to size - 1 makes List.remove throw before any notification.
        mDataList.remove(position);
        notifyItemRemoved(position);
    }

    public abstract static class ViewHolder<Data> extends RecyclerView.ViewHolder {

        private AdapterCallback<Data> callback;

        protected Data mData;

        private Unbinder unbinder;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills this holder's annotated view fields from itemView.
            unbinder = ButterKnife.bind(this, itemView);
        }

        public void setCallback(AdapterCallback<Data> callback) {
            this.callback = callback;
        }

        /** 绑定数据到View. */
        protected void bind(Data data) {
            // Set before onBind so code called from onBind can read mData.
            mData = data;
            onBind(data);
        }

        protected abstract void onBind(Data data);

        /** 通知适配器更新当前ViewHolder的数据. */
        protected void updateData(Data data) {
            // Without a callback, which the adapter sets in onCreateViewHolder, the update is
            // dropped.
            if (this.callback != null) this.callback.update(data, this);
        }
    }
}
