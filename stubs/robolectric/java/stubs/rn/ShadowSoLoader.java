/*
 * Stand-in for React Native's native runtime (RN's JNI libraries do not exist on the JVM): a
 * Robolectric shadow that lets SoLoader start without loading any native library.
 */
package stubs.rn;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    protected static void init(Context context, int flags) {
    }

    /**
     * Reports success; nothing is loaded.
     */
    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return true;
    }
}
