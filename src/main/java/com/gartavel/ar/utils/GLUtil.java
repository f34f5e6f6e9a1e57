/*
 * Captures what a GLSurfaceView currently shows as a Bitmap. currentBitmap queues work on the
 * view's GL thread, where a GL context is current. It reads the framebuffer into an int array
 * sized to the view and reorders rows and channels into a second array. It then passes an
 * ARGB_8888 bitmap, or null if anything threw, to the callback, which therefore runs on the GL
 * thread.
 */
package com.gartavel.ar.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

public class GLUtil {

    public interface BitmapCallback {
        public void onResult(Bitmap bitmap);
    }

    public static void currentBitmap(GLSurfaceView glSurfaceView, BitmapCallback cb) {
        // Everything runs inside queueEvent, so the caller returns at once and gets the result
        // only through cb.
        glSurfaceView.queueEvent(() -> {
            int screenshotSize = glSurfaceView.getWidth() * glSurfaceView.getHeight();
            int[] pixelArray = new int[screenshotSize];
            int[] modifiedArray = new int[screenshotSize];
            IntBuffer buffer = IntBuffer.wrap(pixelArray);
            buffer.position(0);

            try {
                GLES20.glReadPixels(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight(), GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, buffer);
                int pixelArrayIndex;
                int flippedIndex;
                int pixel;
                // Flip vertically and swap the red and blue channels (RGBA -> ARGB)
                for (int i = 0; i < glSurfaceView.getHeight(); ++i) {
                    for (int j = 0; j < glSurfaceView.getWidth(); ++j) {
                        pixelArrayIndex = i * glSurfaceView.getWidth() + j;
                        // GL rows start at the bottom, so row i lands at row height-1-i; with
                        // height 4, row 0 becomes row 3.
                        flippedIndex = (glSurfaceView.getHeight() - i - 1) * glSurfaceView.getWidth() + j;
                        pixel = pixelArray[pixelArrayIndex];
                        // Keeps alpha and green and swaps the low byte with the third byte:
                        // 0x80112233 becomes 0x80332211.
                        modifiedArray[flippedIndex] = (pixel & 0xFF00FF00) | ((pixel << 16) & 0xFF0000)
                                | ((pixel >> 16) & 0xFF);
                    }
                }
            } catch (Exception e) {
                cb.onResult(null);
                return;
            }
            cb.onResult(Bitmap.createBitmap(modifiedArray, glSurfaceView.getWidth(), glSurfaceView.getHeight(),
                    Bitmap.Config.ARGB_8888));
        });
    }

}
