/*
 * Asks EGL for a single config that meets the attribute list and throws when none exists, so
 * GLSurfaceView cannot start with a config that cannot host the version 2 contexts ContextFactory
 * makes.
 */
package com.gartavel.ar.glsurface;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 config with 8-bit RGBA and a 16-bit depth buffer.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL10 has no constant for the ES2 renderable bit, so its value is declared here; as
     * EGL_RENDERABLE_TYPE it keeps ES1-only configs from matching.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested, the first of EGL's sorted matches; a false return and a
        // count of 0 are both treated as no usable config.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalArgumentException("no OpenGL ES 2 config");
        }
        return configs[0];
    }
}
