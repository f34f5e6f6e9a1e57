package com.gartavel.ar.core;

import cn.easyar.Target;

/**
 * Told of the target in view, on each frame that tracks one.
 */
public interface OnTargetFoundListener {
    /**
     * Called again with the same target on every tracked frame, so keep it cheap.
     */
    void onTargetFound(Target target);
}
