/*
 * Plain stand-in for the EasyAR engine (not served here): an image tracker. It keeps the targets
 * loaded into it, but recognises no images in camera frames, so trackedTargets is always empty.
 */
package cn.easyar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageTracker {
    private final ArrayList<Target> targets = new ArrayList<>();
    private int simultaneousNum = 1;

    private ImageTracker() {
    }

    public static ImageTracker createWithMode(int mode) {
        return new ImageTracker();
    }

    public void setSimultaneousNum(int num) {
        simultaneousNum = num;
    }

    public void loadTarget(Target target, CallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool callback) {
        synchronized (targets) {
            targets.add(target);
        }
        if (callback != null) scheduler.post(() -> callback.invoke(target, true));
    }

    public ArrayList<Target> targets() {
        synchronized (targets) {
            return new ArrayList<>(targets);
        }
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    /** The targets found in the current camera frame, at most simultaneousNum. */
    public List<Target> trackedTargets() {
        return Collections.emptyList();
    }

    public void close() {
        stop();
        synchronized (targets) {
            targets.clear();
        }
    }

    public void dispose() {
        close();
    }
}
