/*
 * Binds the dialog's progress bar and caption view by looking them up by id under a root view and
 * writing them into the dialog's package-visible fields; unbind nulls those fields and may be
 * called once.
 */
package com.gartavel.base.ui;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartavel.base.R;

public class LoadingDialog_ViewBinding implements Unbinder {
    private LoadingDialog target;

    public LoadingDialog_ViewBinding(LoadingDialog target) {
        // With no root given, the search runs under the dialog window's decor view, so the window
        // must already exist.
        this(target, target.getWindow().getDecorView());
    }

    public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or has another view type, and names
        // the quoted field in the error.
        target.loading_bar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loading_bar'", ContentLoadingProgressBar.class);
        target.tv_load = Utils.findRequiredViewAsType(source, R.id.tv_load, "field 'tv_load'", TextView.class);
    }

    @Override
    public void unbind() {
        LoadingDialog target = this.target;
        // The first unbind nulls target, so any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loading_bar = null;
        target.tv_load = null;
    }
}
