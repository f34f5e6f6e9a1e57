/*
 * A VideoView that takes its measured size straight from the parent's measure specs and skips
 * VideoView's own sizing to the video's aspect ratio. It therefore fills whatever space it is
 * given. With an UNSPECIFIED spec, the size part may be zero.
 */
package com.ixralio.lib.core.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class AutoSizeVideoView extends VideoView {

    public AutoSizeVideoView(Context context) {
        super(context);
    }

    public AutoSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
