/*
 * Draws a hexagonal outline that also clips the canvas, and a scan-line bitmap that an endless
 * animator sweeps from above the top edge to below the bottom. Setting a scan line requests
 * layout; onLayout scales the bitmap to the view width and restarts the animation. Detaching stops
 * the animation and recycles the bitmap. The animator skips frames while any part of the view is
 * off screen or clipped.
 */
package com.bravimex.arguide.react.module.ar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ArScanView extends View {

    /**
     * drawBound divides by mBoundNum - 2 (4 with the default of 6), so the value must stay above
     * 2.
     */
    private int mBoundNum = 6;  // 多边形的边线数量
    /**
     * In dp; converted to pixels with dp2px whenever it is set.
     */
    private float mBoundWidth = 2;
    private int mBoundColor = Color.RED;
    private Paint mBoundPaint;
    private Path mBoundPath;

    private Bitmap mScanLine;
    private ValueAnimator anim;
    /**
     * Y position in pixels of the scan line's top edge, written by the animator and read in
     * drawScanLine.
     */
    private int currentScanLineHeight;

    /**
     * Reused by isCover on every animation frame instead of allocating a new Rect.
     */
    private final Rect checkVisible = new Rect();

    public ArScanView(Context context) {
        this(context, null);
    }

    public ArScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mBoundPath = new Path();
        mBoundPaint.setStrokeWidth(dp2px(mBoundWidth));
        mBoundPaint.setColor(mBoundColor);
        mBoundPaint.setStyle(Paint.Style.STROKE);
        mBoundPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mScanLine != null && !mScanLine.isRecycled()) {
            // Only the width is scaled, to the view width. The result is assigned back because
            // getNewBitmap recycles the bitmap passed in.
            mScanLine = getNewBitmap(mScanLine, getWidth(), mScanLine.getHeight());
            // Restarted so the sweep range follows the new height.
            anim(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation is stopped before the bitmap is recycled, so no later frame draws a
        // recycled bitmap.
        anim(false);
        if (mScanLine != null && !mScanLine.isRecycled()) {
            mScanLine.recycle();
            mScanLine = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawBound appends to the path, so it is reset each frame to stop outlines from piling
        // up.
        mBoundPath.reset();
        // The outline is drawn first because its clipPath also confines the scan line to the
        // hexagon.
        drawBound(canvas);
        drawScanLine(canvas);
    }

    private void drawBound(Canvas canvas) {
        float offset = dp2px(24);
        int w = getWidth();
        int h = getHeight();
        // Example: w=400, h=800, offset=48 (24dp at density 2) gives vertices (200,48), (48,212),
        // (48,588), (200,752), (352,588) and (352,212), since (800+48)/4=212 and (2400-48)/4=588.
        mBoundPath.moveTo(w / 2f, offset);
        mBoundPath.lineTo(offset, (h + offset) / (mBoundNum - 2));
        mBoundPath.lineTo(offset, (h * 3 - offset) / (mBoundNum - 2));
        mBoundPath.lineTo(w / 2f, (h - offset));
        mBoundPath.lineTo(w - offset, (h * 3 - offset) / (mBoundNum - 2));
        mBoundPath.lineTo(w - offset, (h + offset) / (mBoundNum - 2));
        mBoundPath.close();
        // The clip comes before the stroke, so the half of the stroke outside the path is cut off.
        canvas.clipPath(mBoundPath);
        canvas.drawPath(mBoundPath, mBoundPaint);
    }

    private void drawScanLine(Canvas canvas) {
        if (mScanLine == null) {
            return;
        }
        canvas.drawBitmap(mScanLine, 0, currentScanLineHeight, null);
    }

    private void anim(boolean start) {
        // Update listeners are removed before cancel, so the old animator cannot move the line
        // after a new one starts.
        if (anim != null) {
            anim.removeAllUpdateListeners();
            anim.cancel();
        }
        if (start) {
            if (mScanLine != null && !mScanLine.isRecycled()) {
                int lineHeight = mScanLine.getHeight();
                // The range runs from the line fully above the view to fully below it. Example:
                // height 800 and a 20px line sweep from -20 to 820 every 2500 ms.
                anim = ValueAnimator.ofInt(-lineHeight, getHeight() + lineHeight);
                anim.setDuration(2500);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.addUpdateListener(animation -> {
                    // While the view is covered, the offset stays frozen and no redraw is
                    // requested.
                    if (isCover()) {
                        return;
                    }
                    currentScanLineHeight = (int) animation.getAnimatedValue();
                    invalidate();
                });
                anim.start();
            }
        }
    }

    private float dp2px(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private Bitmap getNewBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Example: a 100x10 bitmap scaled to 400x10 gives factors 4.0 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // Recycles the source bitmap unless createBitmap returned it unscaled, so callers must use
        // the returned bitmap, not the one they passed in.
        if (scaled != bm) bm.recycle();
        return scaled;
    }

    public float getBoundWidth() {
        return mBoundWidth;
    }

    public void setBoundWidth(float mBoundWidth) {
        this.mBoundWidth = mBoundWidth;
        mBoundPaint.setStrokeWidth(dp2px(mBoundWidth));
    }

    public int getBoundColor() {
        return mBoundColor;
    }

    public void setBoundColor(int mBoundColor) {
        this.mBoundColor = mBoundColor;
        mBoundPaint.setColor(mBoundColor);
    }

    public Bitmap getScanLine() {
        return mScanLine;
    }

    /**
     * The view takes ownership: it scales and recycles this bitmap. requestLayout leads to
     * onLayout, which scales the bitmap and starts the animation.
     */
    public void setScanLine(Bitmap mScanLine) {
        this.mScanLine = mScanLine;
        requestLayout();
    }

    private boolean isCover() {
        // True when the view has no visible area at all, or when the parent or the screen cuts it
        // in either direction.
        return !getGlobalVisibleRect(checkVisible)
            || checkVisible.width() < getWidth()
            || checkVisible.height() < getHeight();
    }
}
