/*
 * Stand-in for React Native's native runtime: RN's maps passed between Java and JS are native
 * (JNI) objects. These shadows keep their entries in Java; values are stored as the native side
 * hands them back: Boolean, Double, String, null, ReadableNativeMap or ReadableNativeArray.
 */
package stubs.rn;

import com.facebook.react.bridge.NativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(NativeMap.class)
public class ShadowNativeMap {
    final Map<String, Object> entries = new LinkedHashMap<>();

    @Implementation
    @Override
    public String toString() {
        return entries.toString();
    }
}
