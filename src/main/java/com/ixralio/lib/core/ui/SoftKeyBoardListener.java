/*
 * Infers soft keyboard show and hide from changes in the window's visible height, measured on
 * every global layout pass of the decor view. setListener builds an instance that lives only
 * through the layout listener it registers, and that instance forwards events to the given
 * callback.
 */
package com.ixralio.lib.core.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 描述：监听软键盘的显示与隐藏
 */
public class SoftKeyBoardListener {

  private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

  private int rootViewVisibleHeight;

  private SoftKeyBoardListener(Activity activity) {
    final View decorView = activity.getWindow().getDecorView();

    // 注册布局变化监听
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

      Rect r = new Rect();
      decorView.getWindowVisibleDisplayFrame(r);

      int visibleHeight = r.height();

      // While no baseline is set, a layout pass only records the current height as the baseline.
      if (rootViewVisibleHeight == 0) {
        rootViewVisibleHeight = visibleHeight;
        return;
      }

      if (rootViewVisibleHeight == visibleHeight) {
        return;
      }

      // Changes of 200 pixels or less are ignored and keep the old baseline. Example: with a
      // baseline of 1920 and a visible height of 1100, onKeyBoardShow(820) fires and the baseline
      // becomes 1100; returning to 1920 then fires onKeyBoardHide(820).
      if (rootViewVisibleHeight - visibleHeight > 200) {
        if (onSoftKeyBoardChangeListener != null) {
          onSoftKeyBoardChangeListener.onKeyBoardShow(rootViewVisibleHeight - visibleHeight);
        }
        rootViewVisibleHeight = visibleHeight;
        return;
      }

      if (visibleHeight - rootViewVisibleHeight > 200) {
        if (onSoftKeyBoardChangeListener != null) {
          onSoftKeyBoardChangeListener.onKeyBoardHide(visibleHeight - rootViewVisibleHeight);
        }
        rootViewVisibleHeight = visibleHeight;
      }
    });
  }

  private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener l) {
    this.onSoftKeyBoardChangeListener = l;
  }

  public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
    new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
  }

  public interface OnSoftKeyBoardChangeListener {
    void onKeyBoardShow(int height);

    void onKeyBoardHide(int height);
  }
}
