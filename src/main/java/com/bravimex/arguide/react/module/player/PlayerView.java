/*
 * A JzvdStd subclass that changes how audio focus is handled, makes drag-to-seek depend on
 * canChangeProgress, and keeps content still while entering fullscreen. gotoScreenFullscreen
 * records the view's bounds and moves it into the Activity's decor view. requestLayout is
 * deferred, and it forces the view back to those recorded bounds, or to its current size if none
 * were recorded.
 */
package com.bravimex.arguide.react.module.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bravimex.arguide.R;

public class PlayerView extends JzvdStd {

    /**
     * Only gotoScreenFullscreen writes these bounds, and all of them stay 0 until it runs for the
     * first time.
     */
    private int beforeFullScreenHeight = 0;
    private int beforeFullScreenWidth = 0;
    private int beforeFullScreenRight = 0;
    private int beforeFullScreenLeft = 0;
    private int beforeFullScreenTop = 0;
    private int beforeFullScreenBottom = 0;
    /**
     * When false, dragging to seek and the progress bar are disabled.
     */
    private boolean canChangeProgress = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the library's focus listener, with each change handled on the view's thread.
        // Permanent loss releases all videos. Transient loss pauses the current video by clicking
        // its start button, but only while it is playing. Focus gains are ignored.
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(final int focusChange) {
                post(() -> {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            releaseAllVideos();
                            Log.d(TAG, "AUDIOFOCUS_LOSS [" + this.hashCode() + "]");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            try {
                                Jzvd jzvd = Jzvd.CURRENT_JZVD;
                                if (jzvd != null && jzvd.state == Jzvd.STATE_PLAYING) {
                                    jzvd.startButton.performClick();
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT [" + this.hashCode() + "]");
                            break;
                    }
                });
            }
        };
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.fullscreen) {
            Log.i(TAG, "onClick: fullscreen button");
        } else if (id == R.id.start) {
            // Forces a fresh measure and layout after start is pressed.
            requestLayout();
            Log.i(TAG, "onClick: start button");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When a drag ends, mChangePosition is replaced with canChangeProgress, so super.onTouch
        // sees false when seeking is disabled.
        if (v.getId() == R.id.surface_container && event.getAction() == MotionEvent.ACTION_UP && mChangePosition) {
            mChangePosition = isCanChangeProgress();
        }
        return super.onTouch(v, event);
    }

    @Override
    public void requestLayout() {
        // Posted so it runs after the current layout pass. It then measures at exact sizes, for
        // example a recorded 1080x608 instead of whatever size the fullscreen parent imposes.
        post(() -> {
            PlayerView.super.requestLayout();

            //强制按照动画前的宽高渲染界面，这样可以实现画面内容不动
            if (beforeFullScreenWidth == 0 && beforeFullScreenHeight == 0) {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            } else {
                measure(MeasureSpec.makeMeasureSpec(beforeFullScreenWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(beforeFullScreenHeight, MeasureSpec.EXACTLY));
                layout(beforeFullScreenLeft, beforeFullScreenTop, beforeFullScreenRight, beforeFullScreenBottom);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void gotoScreenFullscreen() {

        // The bounds are captured before removeView, because the view's size and position change
        // once it is detached.
        beforeFullScreenHeight = getHeight();
        beforeFullScreenWidth = getWidth();
        beforeFullScreenLeft = getLeft();
        beforeFullScreenRight = getRight();
        beforeFullScreenBottom = getBottom();
        beforeFullScreenTop = getTop();

        ViewGroup vg = (ViewGroup) getParent();
        vg.removeView(this);
        // A replacement Jzvd goes into the old parent, and the parent itself is kept in
        // CONTAINER_LIST.
        cloneAJzvd(vg);
        CONTAINER_LIST.add(vg);

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup vp = (ViewGroup) JZUtils.scanForActivity(getContext()).getWindow().getDecorView();

        vp.addView(this, lp);

        setScreenFullscreen();

        JZUtils.hideStatusBar(getContext());
        if (textureView != null) {
            // Only landscape videos rotate the screen, so 1920x1080 rotates while 1080x1920 stays
            // as it is.
            if (textureView.currentVideoHeight < textureView.currentVideoWidth) {
                JZUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
            }
        }
        JZUtils.hideSystemUI(getContext());
        Log.i(TAG, "goto Fullscreen");
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        // Suppresses the seek preview dialog while seeking is disabled.
        if (!isCanChangeProgress()) {
            return;
        }
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }


    public boolean isCanChangeProgress() {
        return canChangeProgress;
    }

    public void setCanChangeProgress(boolean canChangeProgress) {
        this.canChangeProgress = canChangeProgress;
        // The progress bar is also disabled, so taps and drags on it do nothing.
        this.progressBar.setEnabled(canChangeProgress);
        this.progressBar.setClickable(canChangeProgress);
    }
}
