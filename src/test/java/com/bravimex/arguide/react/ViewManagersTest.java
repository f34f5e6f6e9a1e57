/*
 * Robolectric tests, with native graphics so drawing yields real pixels, for the app's React view
 * managers: RCTView shadows, ZoomGroupView panning and pinching, and RCTImageView sources. Each
 * view is built through its manager from a prop map, as React would pass it. It is then either
 * laid out at a fixed size and drawn to a bitmap, or fed hand-made touch events. The image test
 * reads the resolved source back by reflection.
 */
package com.bravimex.arguide.react;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.bravimex.arguide.R;
import com.bravimex.arguide.example.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.imagehelper.ImageSource;
import com.facebook.react.views.view.ReactViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewManagersTest {
    private ReactHost host;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost(RuntimeEnvironment.getApplication());
        host.resumeActivity();
    }

    /**
     * Builds a view through the manager registered under name, as view tag 1 in the host's themed
     * context, then applies props given as alternating key and value arguments. The unchecked cast
     * leaves T to the caller, so asking for the wrong view type fails only at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T create(String name, Object... props) {
        ViewManager<T, ?> manager = host.viewManager(name);
        T view = manager.createView(1, host.themedContext(), null, null, null);
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
        return view;
    }

    @Test
    public void shadowViewDrawsItsShadowUnderTheContent() {
        // Both views carry borderRadius 4, but only the second has a shadow. The plain view's
        // transparent centre shows the view paints nothing there by itself, so red at the same
        // pixel in the other can only come from the shadow.
        ReactViewGroup plain = create("RCTView", "borderRadius", 4.0);
        ReactViewGroup shadowed = create("RCTView", "shadowColor", (double) Color.RED, "shadowRadius", 3.0,
                "shadowOffset", JavaOnlyMap.of("width", 1.0, "height", 2.0), "checkVersion", true, "borderRadius", 4.0,
                "borderTopLeftRadius", 8.0);
        assertEquals(Color.TRANSPARENT, centrePixel(plain));
        assertEquals(Color.RED, centrePixel(shadowed));
    }

    @Test
    public void shadowRoundsTheCornersThatItsRadiiName() {
        // Top-right, and bottom-end: bottom-right in the app's left-to-right layout.
        Bitmap shadow = drawn(create("RCTView", "shadowColor", (double) Color.RED, "shadowRadius", 0.1,
                "borderTopRightRadius", 20.0, "borderBottomEndRadius", 20.0));
        // Corners are read clockwise from top-left in the 40 by 40 bitmap. The two corners with a
        // 20 radius leave their corner pixel empty (0, which equals Color.TRANSPARENT), while the
        // two square corners stay red.
        assertEquals(List.of(Color.RED, 0, 0, Color.RED), List.of(shadow.getPixel(0, 0), shadow.getPixel(39, 0),
                shadow.getPixel(39, 39), shadow.getPixel(0, 39)));
    }

    private static int centrePixel(View view) {
        return drawn(view).getPixel(20, 20);
    }

    /**
     * Lays the view out at 40 by 40, so pixels run 0 to 39 on each axis and (20, 20) is the
     * centre. It then draws into a fresh ARGB_8888 bitmap whose undrawn pixels stay 0.
     */
    private static Bitmap drawn(View view) {
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void zoomGroupPansWithOneFingerAndPinchesInTenthSteps() {
        ReactViewGroup group = create("ZoomGroupView");
        View child = new View(group.getContext());
        group.addView(child);
        child.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        // The 2000 by 1500 child is larger than the 1000 by 800 group, which leaves room to scroll
        // on both axes.
        group.layout(0, 0, 1000, 800);

        group.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 500, 400));
        // One finger moving from (500, 400) to (300, 100) travels -200 and -300, so the scroll
        // grows by 200 and 300, opposite to the finger.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 100));
        assertEquals(200, group.getScrollX());
        assertEquals(300, group.getScrollY());
        // Past the children's extent the scroll stays where it was.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -2000, 100));
        assertEquals(200, group.getScrollX());

        // A second finger goes down; the pointers at x 400 and 500 start 100 apart.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 400, 400, 500, 400));
        // The spread grows from 100 to 300, and the scale takes a single 0.1 step to 1.1, not one
        // step per 100 px of spread.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 400, 600, 400));
        assertEquals(1.1f, group.getScaleX(), 1e-5);
        // Fingers that move without spreading further take no new step.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 310, 400, 610, 400));
        assertEquals(1.1f, group.getScaleX(), 1e-5);
        // A spread of 300 to 500 takes the next step. scaleY is checked here, so both axes must
        // scale together.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 400, 700, 400));
        assertEquals(1.2f, group.getScaleY(), 1e-5);
        // Pinching in goes back to 1x, never below, and resets the vertical scroll.
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 400, 650, 400));
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 400, 600, 400));
        group.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 350, 400, 550, 400));
        assertEquals(1.0f, group.getScaleX(), 1e-5);
        assertEquals(0, group.getScrollY());
    }

    /**
     * Builds a MotionEvent at time 0 with one pointer per (x, y) pair in xy, ids 0, 1 and so on.
     * The action is used as given, so ACTION_POINTER_DOWN carries no index bits and names pointer
     * 0. Precisions are 1; flags, state, device and source are 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imageLoadsMipmapSourcesAndKeepsTheStockPathForOthers() throws Exception {
        // A mipmap: URI becomes res:/ followed by that mipmap's id from R. An https URI is kept as
        // it came. A null src still leaves a first source, whose scheme is data.
        View mipmap = create("RCTImageView", "src", JavaOnlyArray.of(JavaOnlyMap.of("uri", "mipmap:ic_launcher")));
        assertEquals(Uri.parse("res:/" + R.mipmap.ic_launcher), firstSource(mipmap));

        View web = create("RCTImageView", "src", JavaOnlyArray.of(JavaOnlyMap.of("uri", "https://example.com/a.png")));
        assertEquals(Uri.parse("https://example.com/a.png"), firstSource(web));

        View none = create("RCTImageView", "src", null);
        assertEquals("data", firstSource(none).getScheme());
    }

    @SuppressWarnings("unchecked")
    private static Uri firstSource(View image) throws Exception {
        // Reads the private mSources field declared on the image view's direct superclass. If that
        // class no longer declares it, getDeclaredField throws NoSuchFieldException and the test
        // fails.
        Field sources = image.getClass().getSuperclass().getDeclaredField("mSources");
        sources.setAccessible(true);
        return ((List<ImageSource>) sources.get(image)).get(0).getUri();
    }
}
