/*
 * A loading dialog with an indeterminate progress bar and a caption. setColor and setText only
 * store values, and only initWidget reads them, so values set after initWidget has run never reach
 * the views.
 */
package com.gartavel.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;

import com.gartavel.base.R;
import com.ixralio.lib.core.ui.AbsDialog;

public class LoadingDialog extends AbsDialog {
    private int color;
    private String text;

    @BindView(1875)
    ContentLoadingProgressBar loading_bar;
    @BindView(2065)
    TextView tv_load;

    public LoadingDialog(Context context) {
        super(context, R.style.NoBackgroundDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Zero counts as unset and becomes white, so a color of 0 (fully transparent) cannot be
        // chosen.
        color = color == 0 ? Color.WHITE : color;
        // Null or empty text falls back to the loading string resource.
        text = TextUtils.isEmpty(text) ? getContext().getString(R.string.loading) : text;
        // MULTIPLY multiplies each channel of the drawable by the color, so white leaves the bar
        // unchanged and other colors tint it.
        loading_bar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        tv_load.setText(text);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }
}
