/*
 * Stand-in for React Native's native runtime: Arguments' maps and arrays are native (JNI) objects
 * on a device; here they are RN's own Java-only ones.
 */
package stubs.rn;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    @Implementation
    protected static WritableMap makeNativeMap(Map<String, Object> objects) {
        return JavaOnlyMap.from(objects);
    }

    @Implementation
    protected static WritableMap makeNativeMap(Bundle bundle) {
        return Arguments.fromBundle(bundle);
    }

    @Implementation
    protected static WritableArray makeNativeArray(List<?> objects) {
        return JavaOnlyArray.from(objects);
    }
}
