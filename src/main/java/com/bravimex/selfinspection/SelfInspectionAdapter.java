/*
 * Shows each Inspection as one row of item_inspection in a RecyclerView. The base adapter picks
 * the layout and creates a ViewHolder whose view fields are filled through the binding
 * annotations. It then calls onBind with the row's item.
 */
package com.bravimex.selfinspection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixralio.lib.core.widget.recyclerview.AbsRecyclerAdapter;

public class SelfInspectionAdapter extends AbsRecyclerAdapter<Inspection, SelfInspectionAdapter.ViewHolder> {

    @Override
    protected int getLayoutIdFromItemViewType(int position, Inspection item) {
        return R.layout.item_inspection;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    class ViewHolder extends AbsRecyclerAdapter.ViewHolder<Inspection> {

        @BindView(R.id.img_icon)
        ImageView img_icon;

        @BindView(R.id.tv_title)
        TextView tv_title;

        @BindView(R.id.tv_description)
        TextView tv_description;

        @BindView(R.id.img_state)
        ImageView img_state;


        ViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        protected void onBind(Inspection item) {

            // Both the state and icon arrays are read as image then background, so each must hold
            // at least two entries or indexing fails.
            int[] state = item.getState();
            img_state.setImageResource(state[0]);
            img_state.setBackgroundResource(state[1]);

            int[] icon = item.getIcon();
            img_icon.setImageResource(icon[0]);
            img_icon.setBackgroundResource(icon[1]);


            // Name and description are the resource strings resolved when the Inspection was
            // built.
            tv_title.setText(item.getName());
            tv_description.setText(item.getDescription());
        }
    }

}
