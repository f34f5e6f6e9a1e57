/*
 * Provides a React Native view group that scrolls with one finger and zooms with a two-finger
 * pinch. The touch listener set in createViewInstance does both. A one-finger down records the
 * start point and the largest child size, and a one-finger move scrolls within bounds widened by
 * the current scale. Two-finger events step the scale by 0.1. The scale, bounds and gesture state
 * are fields of the manager, so every view it creates shares them.
 */
package com.gartavel.base.react;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

import javax.annotation.Nonnull;

public class ZoomGroupManager extends ViewGroupManager<ReactViewGroup> {
    private static final String ZOOM_GROUP = "ZoomGroupView";

    private float nowScale = 1f;
    /**
     * Largest measured child width and height seen on any down; they only ever grow, and they
     * bound how far the view may scroll.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private int downX = 0;
    private int downY = 0;
    /**
     * Finger distance at which the current pinch step started; it is set on the second finger's
     * down and again after each scale step.
     */
    private double nLenStart;
    private double nLenEnd;

    @Nonnull
    @Override
    protected ReactViewGroup createViewInstance(@Nonnull ThemedReactContext reactContext) {
        ReactViewGroup group = new ReactViewGroup(reactContext);
        group.setOnTouchListener((v, event) -> {
            int pointCount = event.getPointerCount();
            int action = event.getAction();

            if (pointCount == 1) {

                if (action == MotionEvent.ACTION_DOWN) {
                    // The current scroll is added so the next move continues from it: with scrollX
                    // 50 and a touch at x 200, downX is 250, and a move to x 150 gives a scroll of
                    // 100.
                    downX = (int) event.getX() + v.getScrollX();
                    downY = (int) event.getY() + v.getScrollY();
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        if (child.getMeasuredWidth() > maxWidth) {
                            maxWidth = child.getMeasuredWidth();
                        }
                        if (child.getMeasuredHeight() > maxHeight) {
                            maxHeight = child.getMeasuredHeight();
                        }
                    }
                }

                if (action == MotionEvent.ACTION_MOVE) {

                    // scaleOffset is half the size change from scaling; below 1x it is positive,
                    // above 1x negative, widening the allowed scroll range. At width 1000 and scale
                    // 1.2, scaleOffset is -100.
                    float scaleOffset = (v.getWidth() - v.getWidth() * nowScale) / 2;

                    int distanceX = (int) (downX - event.getX());
                    // A move outside the range leaves the scroll where it was rather than clamping
                    // it; with width 1000 and maxWidth 1500, the allowed scroll is 0 to 500 at
                    // scale 1 and -100 to 600 at scale 1.2.
                    if (distanceX >= scaleOffset && distanceX <= maxWidth - v.getWidth() - scaleOffset) {
                        v.setScrollX(distanceX);
                    }
                    Log.e(ZOOM_GROUP, "distanceX: " + distanceX + " ，maxWidth:" + maxWidth);
                    scaleOffset = (v.getHeight() - v.getHeight() * nowScale) / 2;

                    int distanceY = (int) (downY - event.getY());
                    if (distanceY >= scaleOffset && distanceY <= maxHeight - v.getHeight() - scaleOffset) {
                        v.setScrollY(distanceY);
                    }

                }

            }

            if (pointCount == 2) {
                // The masked action is needed here, since ACTION_POINTER_DOWN carries the pointer
                // index in its upper bits.
                switch (action & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_POINTER_DOWN:
                        int lenX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                        int lenY = Math.abs((int) event.getY(0) - (int) event.getY(1));

                        nLenStart = Math.sqrt((double) lenX * lenX + (double) lenY * lenY);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int lenX2 = Math.abs((int) event.getX(0) - (int) event.getX(1));
                        int lenY2 = Math.abs((int) event.getY(0) - (int) event.getY(1));

                        nLenEnd = Math.sqrt((double) lenX2 * lenX2 + (double) lenY2 * lenY2);

                        double lenB = nLenEnd - nLenStart;

                        // Only a pinch that changed the finger distance by more than 50 px counts;
                        // each step of scale by 0.1 measures the next one from here.
                        if (Math.abs(lenB) > 50) {

                            if (nLenEnd > nLenStart) {
                                nowScale += 0.1f;
                                v.setScaleX(nowScale);
                                v.setScaleY(nowScale);
                            } else if (nLenEnd < nLenStart) {
                                // Shrinking only happens from 1.1 or more, so the scale does not
                                // drop below about 1, while growth has no upper limit.
                                if (nowScale >= 1.1f) {
                                    nowScale -= 0.1f;
                                    v.setScaleX(nowScale);
                                    v.setScaleY(nowScale);
                                }
                            }

                            // Back near 1x, the vertical scroll is reset and the horizontal scroll
                            // is pulled into 0 to maxWidth minus width, undoing offsets that are
                            // only allowed while zoomed.
                            if (nowScale < 1.1f) {
                                v.setScrollY(0);
                                if (v.getScrollX() < 0) {
                                    v.setScrollX(0);
                                }
                                if (v.getScrollX() > maxWidth - v.getWidth()) {
                                    v.setScrollX(maxWidth - v.getWidth());
                                }
                            }
                            nLenStart = nLenEnd;

                        }

                        break;
                }
                // Two-finger events are consumed; all other events return false.
                return true;
            }
            return false;
        });
        Log.e(ZOOM_GROUP, "createViewInstance: ");
        return group;
    }

    @Nonnull
    @Override
    public String getName() {
        return ZOOM_GROUP;
    }
}
