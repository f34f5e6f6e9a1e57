/*
 * Plain stand-in for the EasyAR engine (not served here): where the engine's callbacks run.
 */
package cn.easyar;

public abstract class CallbackScheduler {
    abstract void post(Runnable callback);
}
