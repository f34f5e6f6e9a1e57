/*
 * Draws a drop shadow behind a React Native view by filling a rounded-rect path with a
 * shadow-layer paint before the normal view drawing. Shadow setters store pixel values converted
 * from dip, and onLayout keeps the path's rectangle matched to the view size. The border-radius
 * overrides mirror React Native's corner radii into the eight-value array that Path.addRoundRect
 * takes. Nothing is painted while the shadow radius is zero, and on Meizu devices at API 26 or
 * lower the view is switched to a software layer when constructed.
 */
package com.bravimex.arguide.react.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.facebook.react.views.view.ReactViewGroup;

public class XRNViewGroup extends ReactViewGroup {

    private static final String TAG = "XRNViewGroup";

    public boolean checkVersion = false;

    private float shadowRadius = 0;
    private int shadowColor = Color.TRANSPARENT;
    /**
     * Eight floats as x,y pairs per corner in Path.addRoundRect order: top-left, top-right,
     * bottom-right, bottom-left; drawBorders is the copy the draw pass reads.
     */
    private final float[] borderRadius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private final float[] drawBorders = new float[8];

    private float shadowOffsetX = 0f;
    private float shadowOffsetY = 0f;
    private final Paint shadowPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Path shadowPath = new Path();
    private final RectF shadowRectF = new RectF();

    public XRNViewGroup(Context context) {
        super(context);
        compatibilityLayerType();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rectangle uses the view's own size offset by the scroll position at layout time; for
        // l=10, r=110, t=0, b=40 and no scroll it is (0, 0, 100, 40).
        shadowRectF.set(getScrollX(), getScrollY(), getScrollX() + (r - l), getScrollY() + (b - t));
    }

    @Override
    public void draw(Canvas canvas) {
        // When checkVersion is true, devices below API 26 skip the shadow and draw only the view.
        if (shadowRadius == 0 || (checkVersion && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            super.draw(canvas);
            return;
        }
        resetShadowPaint();
        shadowPath.reset();
        shadowPath.addRoundRect(shadowRectF, drawBorders, Path.Direction.CW);
        canvas.drawPath(shadowPath, shadowPaint);
        // Drawn after the path so the view's content and children sit on top of the filled shadow
        // shape.
        super.draw(canvas);
    }

    @Override
    public void setBorderRadius(float borderRadius) {
        super.setBorderRadius(borderRadius);
        for (int i = 0; i < 8; i++) {
            this.borderRadius[i] = borderRadius;
        }
        for (int i = 0; i < 8; i += 2) {
            drawBorders[i + 1] = drawBorders[i] = this.borderRadius[i];
        }
    }

    @Override
    public void setBorderRadius(float borderRadius, int position) {
        super.setBorderRadius(borderRadius, position);
        // RN's positions: 0-3 top-left, top-right, bottom-right, bottom-left; 4-7 top-start,
        // top-end, bottom-start, bottom-end, which go to the physical corner for the layout
        // direction. A corner's x and y values start at 2 * its physical position.
        if (position > 3) {
            position = (getLayoutDirection() == LAYOUT_DIRECTION_RTL ? new int[]{1, 0, 2, 3} : new int[]{0, 1, 3, 2})[position - 4];
        }
        // Example: bottom-start (6) in a left-to-right layout maps to 3, so indices 6 and 7
        // receive the radius; in right-to-left it maps to 2, so indices 4 and 5 do.
        int i = 2 * position;
        drawBorders[i + 1] = drawBorders[i] = this.borderRadius[i + 1] = this.borderRadius[i] = borderRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setShadowRadius(float radius) {
        this.shadowRadius = getSize(TypedValue.COMPLEX_UNIT_DIP, radius);
        invalidate();
    }

    public void setShadowOffsetX(float offsetX) {
        this.shadowOffsetX = getSize(TypedValue.COMPLEX_UNIT_DIP, offsetX);
    }

    public void setShadowOffsetY(float offsetY) {
        this.shadowOffsetY = getSize(TypedValue.COMPLEX_UNIT_DIP, offsetY);
    }

    private void resetShadowPaint() {
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    }

    private void compatibilityLayerType() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            return;
        }
        if (View.LAYER_TYPE_SOFTWARE == getLayerType()) {
            return;
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Converts through display density, e.g. 4 dip at density 2.0 gives 8 px.
     */
    private float getSize(int unit, float size) {
        return TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
    }
}
