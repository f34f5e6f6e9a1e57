package com.gartavel.ar.core;

/**
 * Told once when the tracked target leaves the view.
 */
public interface OnTargetLoseListener {
    /**
     * Comes once per loss, not on every frame like onTargetFound.
     */
    void onTargetLose();
}
