/*
 * Stand-in for React Native's native runtime: what RN's ReadableNativeArray imports from its native
 * side (see ShadowNativeArray).
 */
package stubs.rn;

import com.facebook.react.bridge.ReadableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray extends ShadowNativeArray {

    @Implementation
    protected Object[] importArray() {
        return items.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return items.stream().map(ShadowNativeArray::typeOf).toArray();
    }
}
