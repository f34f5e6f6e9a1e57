/*
 * Stand-in for React Native's native runtime: RN's arrays passed between Java and JS are native
 * (JNI) objects; these shadows keep their items in Java (see ShadowNativeMap for the value types).
 */
package stubs.rn;

import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(NativeArray.class)
public class ShadowNativeArray {
    final List<Object> items = new ArrayList<>();

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableNativeMap) return ReadableType.Map;
        if (value instanceof ReadableNativeArray) return ReadableType.Array;
        throw new IllegalArgumentException("not a native value: " + value.getClass());
    }

    @Implementation
    @Override
    public String toString() {
        return items.toString();
    }
}
