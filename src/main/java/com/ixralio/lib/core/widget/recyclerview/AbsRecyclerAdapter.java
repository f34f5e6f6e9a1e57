/*
 * A generic RecyclerView adapter base that owns its item list and uses each item's layout resource
 * id as its view type. onCreateViewHolder inflates that layout and passes the view to a holder
 * built by the subclass. Binding stores the item in the holder and wires click and long-click
 * handlers. Each handler first asks an overridable intercept hook, then forwards to the optional
 * listener. Mutation methods change mDataList first and then send the matching notify call so
 * RecyclerView's positions and animations stay in step. Holders get the adapter as an
 * AdapterCallback so they can push changes back through update.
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

/**
 * RecyclerView适配器基类
 */
public abstract class AbsRecyclerAdapter<Data, VH extends AbsRecyclerAdapter.ViewHolder<Data>>
        extends RecyclerView.Adapter<VH>
        implements AdapterCallback<Data> {

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    protected Context mContext;
    /**
     * Final, so getDataList always hands out this same live list; edits made through that
     * reference skip the notify calls below.
     */
    protected final List<Data> mDataList = new ArrayList<>();
    protected OnItemClickListener<Data> onItemClickListener;
    protected OnItemLongClickListener<Data> onItemLongClickListener;

    public AbsRecyclerAdapter() {
    }

    /**
     * Resolves to the Collection overload of additionalData, which ignores a null or empty
     * collection.
     */
    public AbsRecyclerAdapter(Collection<Data> dataCollection) {
        additionalData(dataCollection);
    }

    /**
     * Receives a view that is already inflated and not yet attached; the ViewHolder constructor
     * binds ButterKnife fields to it.
     */
    protected abstract VH onCreateViewHolder(View itemView, int viewType);

    /**
     * The returned value is passed straight to LayoutInflater.inflate, so it must be a valid
     * layout resource id; positions that share a layout share a view type and recycle each other's
     * holders.
     */
    protected abstract int getLayoutIdFromItemViewType(int position, Data data);

    @Override
    public int getItemViewType(int position) {
        return getLayoutIdFromItemViewType(position, mDataList.get(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mContext = viewGroup.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(viewType, viewGroup, false);
        VH viewHolder = onCreateViewHolder(itemView, viewType);
        // Lets code that holds only the item view get back its holder through the tag key.
        itemView.setTag(R.id.tag_recycler_holder, viewHolder);
        // Without this, ViewHolder.updateData has no callback and does nothing.
        viewHolder.setCallback(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, final int pos) {
        // Looks up the item at bind time and forwards it with the position to the overload that
        // subclasses may override.
        onBindViewHolder(viewHolder, mDataList.get(pos), pos);
    }

    public void onBindViewHolder(VH viewHolder, final Data data, final int pos) {
        // 绑定数据
        viewHolder.bind(data);
        // The lambda captures data and pos from this bind. If items shift without a rebind, pos
        // can differ from the holder's current adapter position. A negative adapter position
        // (NO_POSITION, -1) means the holder is being removed, so the tap is dropped.
        viewHolder.itemView.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() >= 0) {
                if (onClickIntercept(viewHolder, data, pos))
                    return;
                onItemClick(viewHolder, data);
            }
        });
        // Returning false reports the long press as not consumed, so an intercepted long press
        // lets the system go on handling it.
        viewHolder.itemView.setOnLongClickListener(v -> {
            if (onLongClickIntercept(viewHolder, data, pos))
                return false;
            // The bound data, as the intercept saw it; the bound position may be stale after a
            // removal.
            return onItemLongClick(viewHolder, data);
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    // 点击拦截，默认返回false，表示不拦截；
    public boolean onClickIntercept(VH viewHolder, final Data data, final int pos) {
        return false;
    }

    public boolean onLongClickIntercept(VH viewHolder, final Data data, final int pos) {
        return false;
    }

    /**
     * A no-op when no listener has been set.
     */
    public void onItemClick(VH viewHolder, Data data) {
        if (this.onItemClickListener != null)
            this.onItemClickListener.onItemClickListener(viewHolder, data);
    }

    public boolean onItemLongClick(VH viewHolder, Data data) {
        if (this.onItemLongClickListener != null)
            return this.onItemLongClickListener.onItemLongClickListener(viewHolder, data);
        return false;
    }

    /**
     * Default does nothing; subclasses override it to react to ViewHolder.updateData.
     */
    @Override
    public void update(Data data, ViewHolder<Data> holder) {
    }

    /**
     * 绑定点击事件
     */
    public void setOnItemClickListener(OnItemClickListener<Data> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 绑定长按事件
     */
    public void setOnItemLongClickListener(OnItemLongClickListener<Data> onLongItemClickListener) {
        this.onItemLongClickListener = onLongItemClickListener;
    }

    /**
     * 得到当前的数据分组
     */
    public List<Data> getDataList() {
        // Returns the live backing list, not a copy.
        return mDataList;
    }

    /**
     * 覆盖集合所有数据
     */
    public void replaceData(Collection<Data> dataList) {
        // Null leaves the current data untouched, while an empty collection clears the list.
        if (dataList == null) return;
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * 清除数据
     */
    public void cleanData() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加一个集合的数据
     */
    public void additionalData(Collection<Data> dataList) {
        // Range start is the old size: with 3 items and 2 added, the size becomes 5 and the insert
        // is reported at 5 - 2 = 3 with count 2.
        if (dataList == null || dataList.size() == 0) return;
        mDataList.addAll(dataList);
        notifyItemRangeInserted(mDataList.size() - dataList.size(), dataList.size());
    }

    /**
     * 添加可变数据
     */
    @SafeVarargs
    public final void additionalData(Data... dataList) {
        if (dataList == null || dataList.length == 0) return;
        mDataList.addAll(Arrays.asList(dataList));
        notifyItemRangeInserted(mDataList.size() - dataList.length, dataList.length);
    }

    /**
     * 添加单个数据
     */
    public void additionalData(Data data) {
        // Null items are skipped here, though the collection and varargs overloads add any nulls
        // they contain. The item is appended, so the inserted index is the new size minus one.
        if(data == null) return;
        mDataList.add(getItemCount(), data);
        notifyItemInserted(mDataList.size() - 1);
    }

    /**
     * 移除指定索引的数据
     */
    public void removeData(int index) {
        // Only an empty list is guarded; any other out-of-range index goes to ArrayList.remove,
        // which throws.
        if(mDataList.size() == 0) return;
        mDataList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * 自定义的ViewHolder，持有的对象的View的基本操作
     */
    public static abstract class ViewHolder<Data> extends RecyclerView.ViewHolder {
        /**
         * Holds the ButterKnife binding made in the constructor.
         */
        private Unbinder unbinder;
        private AdapterCallback<Data> callback;

        /**
         * Set before onBind runs, so onBind and later updateData calls can read the current item.
         */
        protected Data mData;

        // 初始化
        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the subclass's annotated view fields from itemView, so the fields are ready
            // before the adapter calls setCallback or bind.
            unbinder = ButterKnife.bind(this, itemView);
        }

        public void setCallback(AdapterCallback<Data> callback) {
            this.callback = callback;
        }

        /**
         * 绑定数据
         */
        protected void bind(Data data) {
            this.mData = data;
            onBind(data);
        }

        /**
         * 用于子类已重写
         */
        protected abstract void onBind(Data data);

        /**
         * 更新内部改变数据
         *
         * @param data data
         */
        protected void updateData(Data data) {
            // Only reaches the adapter after onCreateViewHolder has called setCallback.
            if (this.callback != null)
                this.callback.update(data, this);
        }
    }
}
