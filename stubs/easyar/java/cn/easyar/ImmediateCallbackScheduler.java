/*
 * Plain stand-in for the EasyAR engine (not served here): runs each callback at once.
 */
package cn.easyar;

public class ImmediateCallbackScheduler extends CallbackScheduler {
    private static final ImmediateCallbackScheduler DEFAULT = new ImmediateCallbackScheduler();

    public static ImmediateCallbackScheduler getDefault() {
        return DEFAULT;
    }

    @Override
    void post(Runnable callback) {
        callback.run();
    }
}
