/*
 * Plain stand-in for the EasyAR engine (not served here): a target load's result callback.
 */
package cn.easyar;

public interface FunctorOfVoidFromTargetAndBool {
    void invoke(Target target, boolean status);
}
