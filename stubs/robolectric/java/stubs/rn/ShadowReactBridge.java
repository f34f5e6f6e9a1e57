/*
 * Stand-in for React Native's native runtime: a Robolectric shadow of the bridge's static
 * initialiser, which would load libreactnativejni.
 */
package stubs.rn;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
