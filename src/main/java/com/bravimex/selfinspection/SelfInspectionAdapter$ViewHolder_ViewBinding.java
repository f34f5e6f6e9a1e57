/*
 * Connects a SelfInspectionAdapter.ViewHolder to the four views of its row layout and later
 * releases them. The constructor looks up each id in the row view and stores the view in the
 * matching holder field. unbind nulls those fields and the stored holder.
 */
package com.bravimex.selfinspection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelfInspectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelfInspectionAdapter.ViewHolder target;

  public SelfInspectionAdapter$ViewHolder_ViewBinding(SelfInspectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or its view is not of the given class.
    // The quoted text names the field in that error.
    target.img_icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'img_icon'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.img_state = Utils.findRequiredViewAsType(source, R.id.img_state, "field 'img_state'", ImageView.class);
  }

  @Override
  public void unbind() {
    SelfInspectionAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_icon = null;
    target.tv_title = null;
    target.tv_description = null;
    target.img_state = null;
  }
}
