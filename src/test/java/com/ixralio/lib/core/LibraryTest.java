/*
 * Covers the shared base library: activity tracking and locale switching, back presses handled by
 * fragments first, permission requests, soft keyboard detection and the recycler adapter. It also
 * covers small file, bitmap, size, JSON and toast helpers, and the HTTP callback. setUp builds a
 * ReactHost only for what its constructor sets up and drops it, and each test builds its own
 * activities with Robolectric. ScreenActivity and BackFragment are the smallest concrete
 * subclasses of the library's base screen classes, and LocalHttp answers the HTTP test's requests
 * locally.
 */
package com.ixralio.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.arguide.LocalHttp;
import com.bravimex.arguide.R;
import com.bravimex.arguide.example.ReactHost;
import com.ixralio.lib.core.manager.activity.ActivityManager;
import com.ixralio.lib.core.manager.locale.LocaleManager;
import com.ixralio.lib.core.manager.locale.LocaleSp;
import com.ixralio.lib.core.net.HttpCallback;
import com.ixralio.lib.core.ui.AbsActivity;
import com.ixralio.lib.core.ui.AbsFragment;
import com.ixralio.lib.core.ui.SoftKeyBoardListener;
import com.ixralio.lib.core.utils.BitmapUtil;
import com.ixralio.lib.core.utils.FileUtil;
import com.ixralio.lib.core.utils.GsonUtil;
import com.ixralio.lib.core.utils.OkHttpUtil;
import com.ixralio.lib.core.utils.ToastUtil;
import com.ixralio.lib.core.utils.UIUtil;
import com.ixralio.lib.core.utils.permission.PermissionUtil;
import com.ixralio.lib.core.widget.recyclerview.AbsRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Concrete base activity with layout id 0; the tests add any content themselves.
     */
    public static class ScreenActivity extends AbsActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }
    }

    /**
     * Fragment whose back handling the test switches through keepBack. It inflates the loading
     * dialog layout, which has a tv_load TextView.
     */
    public static class BackFragment extends AbsFragment {
        /**
         * true means the fragment takes the back press and the activity stays open; false lets it
         * finish.
         */
        boolean keepBack = true;

        @Override
        protected int getLayoutId() {
            return R.layout.dialog_loading;
        }

        @Override
        public boolean onBackPressed() {
            return keepBack;
        }
    }

    @Before
    public void setUp() throws Exception {
        new ReactHost(RuntimeEnvironment.getApplication());
    }

    @Test
    public void activitiesAreTrackedAndALocaleChangeIsSavedAndRecreatesThem() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        // setup() runs the activity to resumed, by which point the manager tracks it as the last
        // activity.
        assertSame(activity, ActivityManager.getInstance().getLastActivity());

        Locale before = Locale.getDefault();
        // Picks a locale other than the current one so the change is real: FRANCE, or GERMANY when
        // the default is already FRANCE.
        Locale target = before.equals(Locale.FRANCE) ? Locale.GERMANY : Locale.FRANCE;
        try {
            LocaleManager.getInstance().changeLocale(target);
            // Runs pending main-looper work before the saved locale and the tracked instance are
            // checked.
            ShadowLooper.idleMainLooper();
            assertEquals(target, LocaleSp.loadLocale());
            // attachBaseContext yields a context whose configuration carries the saved locale.
            assertEquals(target, LocaleManager.getInstance().attachBaseContext(activity)
                    .getResources().getConfiguration().locale);
            // recreate() replaced the tracked instance with a new one of the same class.
            assertTrue(ActivityManager.getInstance().getLastActivity() != activity);
        } finally {
            // Restores the starting locale even when an assertion fails, so the process is left as
            // it was found.
            LocaleManager.getInstance().changeLocale(before);
        }

        // Finishes whichever instance is tracked now, the recreated one, then flushes the
        // scheduler.
        ActivityManager.getInstance().getLastActivity().finish();
        Robolectric.flushForegroundThreadScheduler();
    }

    @Test
    public void activityBackPressGoesToFragmentsFirst() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        BackFragment fragment = new BackFragment();
        // commitNow attaches the fragment at once, so its view exists for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView().findViewById(R.id.tv_load) instanceof TextView);

        // The first press goes to the fragment, whose true answer keeps the activity from
        // finishing. After keepBack is set false, the press reaches the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        fragment.keepBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity removes it from the manager, so a lookup by its class returns
        // null.
        controller.destroy();
        assertNull(ActivityManager.getInstance().getActivity(ScreenActivity.class));
    }

    @Test
    public void permissionRequestAnswersThroughItsFragment() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        List<String> granted = new ArrayList<>();
        // The callback collects each permission whose result is PERMISSION_GRANTED, matching the
        // two arrays by index.
        PermissionUtil.request(activity, new String[]{Manifest.permission.CAMERA}, (permissions, results) -> {
            for (int i = 0; i < permissions.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            }
        });
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Delivering the recorded request code and permissions to the activity, with a granted
        // result, is enough for the callback to run.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), granted);
    }

    @Test
    public void softKeyboardIsSeenInTheVisibleFrameChanges() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyBoardShow(int height) {
                seen.add("show " + height);
            }

            @Override
            public void onKeyBoardHide(int height) {
                seen.add("hide " + height);
            }
        });
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int full = ShadowDisplay.getDefaultDisplay().getHeight();
        // Each height is followed by a global layout dispatch. The first, at full height, raises
        // nothing, and the drop of 800 raises show 800. The 100 px change to full - 700 raises
        // nothing, and the return to full raises hide 800.
        for (int height : new int[]{full, full - 800, full - 700, full}) {
            display.setHeight(height);
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(List.of("show 800", "hide 800"), seen);
    }

    @Test
    public void recyclerAdapterInflatesByLayoutIdBindsAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        // Every position inflates dialog_loading, and the holder writes its item into tv_load.
        AbsRecyclerAdapter<String, AbsRecyclerAdapter.ViewHolder<String>> adapter = new AbsRecyclerAdapter<String, AbsRecyclerAdapter.ViewHolder<String>>() {
            @Override
            protected int getLayoutIdFromItemViewType(int position, String data) {
                return R.layout.dialog_loading;
            }

            @Override
            protected ViewHolder<String> onCreateViewHolder(View root, int viewType) {
                return new ViewHolder<String>(root) {
                    @Override
                    protected void onBind(String data) {
                        ((TextView) root.findViewById(R.id.tv_load)).setText(data);
                    }
                };
            }
        };
        adapter.setOnItemClickListener((holder, data) -> clicked.add(data));
        adapter.setOnItemLongClickListener((holder, data) -> clicked.add("long " + data));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The two items are added after the adapter is attached and before layout, so the layout
        // below creates both rows.
        adapter.additionalData("gate 1", "gate 2");
        // Measuring exactly at 400 by 800 and laying out fills in both children for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        View second = list.getChildAt(1);
        assertEquals("gate 2", ((TextView) second.findViewById(R.id.tv_load)).getText().toString());
        assertTrue(second.getTag(com.ixralio.lib.core.R.id.tag_recycler_holder) instanceof AbsRecyclerAdapter.ViewHolder);
        second.performClick();
        assertEquals(List.of("gate 2"), clicked);
        // Long-pressed after the row above is removed, before a new layout: its own item.
        adapter.removeData(0);
        // After removal the list holds gate 2 alone at index 0, while this row was bound at index
        // 1. The expected 'long gate 2' shows the row reports its own item.
        second.performLongClick();
        assertEquals(List.of("gate 2", "long gate 2"), clicked);
    }

    @Test
    public void utilitiesConvertFilesJsonAndShowToasts() throws Exception {
        File share = FileUtil.getExternalCacheDir("share");
        assertTrue(share.isDirectory());
        assertEquals("share", share.getName());
        // Sizes use 1024 steps and one decimal: 1536 / 1024 gives 1.5KB, and 1048576 / (1024 *
        // 1024) gives 1.0MB.
        assertEquals("1.5KB", FileUtil.formatSize(1536));
        assertEquals("1.0MB", FileUtil.formatSize(1048576));
        // Matching on the extension ignores case, so IMG.JPG gives JPEG, and an extension with no
        // format, such as gif, gives null.
        assertEquals(Bitmap.CompressFormat.JPEG, BitmapUtil.getFormatByEndName("IMG.JPG"));
        assertNull(BitmapUtil.getFormatByEndName("a.gif"));
        // dp2px is cut to an int before going back, hence the 0.5 tolerance.
        assertEquals(30f, UIUtil.px2dp((int) UIUtil.dp2px(30)), 0.5f);

        Map<String, Object> map = GsonUtil.getInstance().toMap(Map.of("a", 1));
        // Gson reads the number as a Double, so 1 comes back as 1.0, and the JSON round trip below
        // gives the same map.
        assertEquals(1.0, map.get("a"));
        assertEquals(map, GsonUtil.getInstance().toObj(GsonUtil.getInstance().toJson(Map.of("a", 1)), Map.class));

        ToastUtil.showShortToast("saved");
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpCallbackSplitsSuccessFromFailure() throws Exception {
        LocalHttp.install();
        // Registers the bytes served for /lib/ok. The other path has no answer and comes back as
        // 404.
        LocalHttp.answer("/lib/ok", "hello".getBytes(StandardCharsets.UTF_8));
        String[] result = new String[2];
        // Each callback counts down in onFinished, which both the success and the failure path
        // reach, so two counts mean both requests ended.
        CountDownLatch done = new CountDownLatch(2);
        OkHttpUtil.getInstance().getRequest("https://lib.example/lib/ok?x={1}").enqueue(new HttpCallback() {
            @Override
            protected void onSuccess(@NonNull ResponseBody body) throws java.io.IOException {
                result[0] = body.string();
                super.onSuccess(body);
            }

            @Override
            protected void onFinished() {
                done.countDown();
            }
        });
        OkHttpUtil.getInstance().getRequest("https://lib.example/lib/missing").enqueue(new HttpCallback() {
            @Override
            protected void onFailure(int code, String msg) {
                result[1] = code + " " + msg;
                super.onFailure(code, msg);
            }

            @Override
            protected void onFinished() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("hello", result[0]);
        // The failure path hands the HTTP code and a fixed message to onFailure, giving 404
        // followed by that message.
        assertEquals("404 Sever response exception !", result[1]);

        // A failure with a body, which nothing reads: the response is closed all the same.
        boolean[] closed = {false};
        // The body's source records its close. It holds the eight bytes the response declares as
        // its length.
        ForwardingSource page = new ForwardingSource(new Buffer().writeUtf8("Not here")) {
            @Override
            public void close() throws java.io.IOException {
                closed[0] = true;
                super.close();
            }
        };
        // onResponse is called directly with a 500 response on a plain HttpCallback with no
        // overrides, so nothing reads the body.
        new HttpCallback().onResponse(OkHttpUtil.getInstance().getRequest("https://lib.example/gone"), new Response.Builder()
                .request(new Request.Builder().url("https://lib.example/gone").build()).protocol(Protocol.HTTP_1_1)
                .code(500).message("Server Error").body(ResponseBody.create(null, 8, Okio.buffer(page))).build());
        assertTrue(closed[0]);
    }
}
