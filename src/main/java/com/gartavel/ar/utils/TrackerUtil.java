/*
 * Creates EasyAR image trackers and loads image targets into them; the loaders build every target
 * from one path and load each into the given tracker with the same scheduler and callback.
 */
package com.gartavel.ar.utils;

import cn.easyar.CallbackScheduler;
import cn.easyar.FunctorOfVoidFromTargetAndBool;
import cn.easyar.ImageTarget;
import cn.easyar.ImageTracker;

import java.util.ArrayList;

public class TrackerUtil {

    private static final String TAG = "TrackerUtil";

    private TrackerUtil() {
    }

    public static ImageTracker newImageTracker(int mode, int simultaneousNum){
        ImageTracker tracker = ImageTracker.createWithMode(mode);
        tracker.setSimultaneousNum(simultaneousNum);
        return tracker;
    }

    /**
     * A fixed capacity of 1 is passed to setupAll, and the returned list is dropped, so results
     * arrive only through cb.
     */
    public static void loadMultiTargetFromAssets(ImageTracker tracker, String jpath, CallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool cb){
        loadMultiTarget(tracker, 1, jpath, scheduler, cb);
    }

    public static ArrayList<ImageTarget> loadMultiTarget(ImageTracker tracker, int capacity, String jpath, CallbackScheduler scheduler) {
        return loadMultiTarget(tracker, capacity, jpath, scheduler, null);
    }

    /**
     * Returns the built targets so callers can keep them; a null cb, as the four-argument overload
     * passes, is handed through to loadTarget unchanged.
     */
    public static ArrayList<ImageTarget> loadMultiTarget(ImageTracker tracker, int capacity, String jpath, CallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool cb){
        ArrayList<ImageTarget> targets = ImageTarget.setupAll(jpath, capacity);
        for (ImageTarget target : targets) {
            tracker.loadTarget(target, scheduler, cb);
        }
        return targets;
    }

}
