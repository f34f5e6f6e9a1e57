package com.ixralio.lib.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Dialog base: sets the layout of getLayoutId, binds its views with ButterKnife, then calls
 * initWidget, as AbsActivity does.
 */
public abstract class AbsDialog extends Dialog {
    /**
     * Null until onCreate has run.
     */
    protected Unbinder unbinder;

    public AbsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content comes first, because ButterKnife looks up views in this layout; binding earlier
        // would find none.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // Runs after binding, so bound fields are already set here.
        initWidget();
    }

    protected abstract int getLayoutId();

    protected void initWidget() {

    }
}
