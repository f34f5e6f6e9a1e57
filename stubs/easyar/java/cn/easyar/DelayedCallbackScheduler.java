/*
 * Plain stand-in for the EasyAR engine (not served here): keeps callbacks until the owner runs
 * them, one at a time, on its own thread.
 */
package cn.easyar;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DelayedCallbackScheduler extends CallbackScheduler {
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();

    @Override
    void post(Runnable callback) {
        pending.add(callback);
    }

    /** Runs the oldest pending callback; false when there was none. */
    public boolean runOne() {
        Runnable callback = pending.poll();
        if (callback == null) return false;
        callback.run();
        return true;
    }
}
