/*
 * Registers ArScanView with React Native and maps JS props onto it. boundColor and boundWidth are
 * applied directly. scanLine and background are image sources that load into bitmaps
 * asynchronously; each bitmap is applied on the UI thread, and failed loads change nothing.
 */
package com.bravimex.arguide.react.module.ar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.imagehelper.ImageSource;
import com.ixralio.lib.core.ResultCallback;
import com.ixralio.lib.core.utils.Run;
import com.ixralio.lib.react.utils.ReactImageUtil;

import java.io.IOException;

@ReactModule(name = ArScanViewManager.NAME)
public class ArScanViewManager extends SimpleViewManager<ArScanView> {
    static final String NAME = "ArScanView";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected ArScanView createViewInstance(ThemedReactContext reactContext) {
        // requestLayout is overridden to post an explicit measure and layout at the view's current
        // bounds, so onLayout runs, and the scan line is scaled and animated, even when no parent
        // layout pass follows.
        return new ArScanView(reactContext) {
            @Override
            public void requestLayout() {
                post(() -> {
                    super.requestLayout();
                    measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                    layout(getLeft(), getTop(), getRight(), getBottom());
                });
            }
        };
    }

    @ReactProp(name = "boundColor")
    public void setBoundColor(ArScanView view, String boundColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        view.setBoundColor(Color.parseColor(boundColor));
    }

    @ReactProp(name = "boundWidth")
    public void setBoundWidth(ArScanView view, double boundWidth) {
        // Taken as dp; the view converts it to pixels.
        view.setBoundWidth((float) boundWidth);
    }

    @ReactProp(name = "scanLine")
    public void setScanLine(ArScanView scanView, ReadableArray array) {
        final ImageSource imageSource = ReactImageUtil.decodeImageSource(
            scanView.getContext(),
            array);

        // A prop that does not decode to a source leaves the current scan line unchanged.
        if (imageSource == null) {
            return;
        }

        final Uri uri = imageSource.getUri();
        try {
            ReactImageUtil.getBitmapFromUri(scanView.getContext(), uri, new ResultCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    // Posted to the UI thread because setScanLine changes view state and requests
                    // layout.
                    Run.runOnUiThread(() -> scanView.setScanLine(result));
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        } catch (IOException e) {
            // An IOException when the load starts is only logged, and the scan line stays as it
            // was.
            e.printStackTrace();
        }
    }

    @ReactProp(name = "background")
    public void setBackground(ArScanView scanView, ReadableArray array) {
        final ImageSource imageSource = ReactImageUtil.decodeImageSource(
            scanView.getContext(),
            array);

        if (imageSource == null) {
            return;
        }

        final Uri uri = imageSource.getUri();
        try {
            ReactImageUtil.getBitmapFromUri(scanView.getContext(), uri, new ResultCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    // The loaded bitmap replaces the view's background.
                    Run.runOnUiThread(() -> scanView.setBackground(new BitmapDrawable(scanView.getResources(), result)));
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
