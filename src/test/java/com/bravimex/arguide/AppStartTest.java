/*
 * Starts the app under Robolectric and checks three things: the application is a MainApplication,
 * MainApplication and CoreProvider both return that same instance, and a ReactHost built on it
 * registers a fixed set of native modules and view managers.
 */
package com.bravimex.arguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravimex.arguide.example.ReactHost;
import com.ixralio.lib.core.CoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void robolectricCreatesMainApplicationAndReactBridgeHandsOutEachModule() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof MainApplication);
        assertSame(application, MainApplication.getContext());

        ReactHost host = new ReactHost(application);
        // The manifest's provider names its FileProvider authority.
        assertSame(application, CoreProvider.getApplication());
        assertEquals("com.bravimex.arguide.core.provider", CoreProvider.authorities);
        // List equality is order-sensitive, so these two lists fix the key order of host.modules
        // and host.viewManagers as well as their names. A reordered registration fails just as a
        // missing one does.
        assertEquals(List.of("ScreenModule", "BeaconModule", "ArManagerModule", "PushModule", "LoadingModule", "PictureModule",
                        "SimpleShareModule", "LogRecordModule", "AudioModule", "NotificationModule", "WeChatLibModule", "BuglyModule",
                        "ImModule"),
                List.copyOf(host.modules.keySet()));
        assertEquals(List.of("RCTView", "ZoomGroupView", "RCTImageView", "ArView", "ArScanView", "PlayerView",
                "SelfInspectionList"), List.copyOf(host.viewManagers.keySet()));
    }
}
