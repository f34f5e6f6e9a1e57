/*
 * A React Native view manager for PlayerView. Each instance is an anonymous subclass that reports
 * screen changes and playback state changes to JS as direct events addressed by the view's React
 * tag. JS starts playback with the "setup" command, passing a URL, and the manager plays it
 * through MediaExo. The canChangeProgress prop is forwarded to the view, and the player is
 * released when React drops the view.
 */
package com.bravimex.arguide.react.module.player;

import android.widget.SeekBar;

import cn.jzvd.Jzvd;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@ReactModule(name = PlayerViewManager.NAME)
public class PlayerViewManager extends SimpleViewManager<PlayerView> {
    static final String NAME = "PlayerView";

    private static final String EVENT_SCREEN_STATE = "EVENT_SCREEN_STATE";
    private static final String EVENT_PLAY_STATE = "EVENT_PLAY_STATE";

    @Override
    public void onDropViewInstance(@Nonnull PlayerView view) {
        super.onDropViewInstance(view);
        // Frees the ExoPlayer and its thread. MediaExo.release does nothing if they are already
        // gone.
        if (view.mediaInterface != null) {
            view.mediaInterface.release();
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }

    @Nonnull
    @Override
    protected PlayerView createViewInstance(@Nonnull final ThemedReactContext reactContext) {
        // The view is built on the current Activity rather than the themed context. The fullscreen
        // code looks up an Activity window from the view's context.
        return new PlayerView(reactContext.getCurrentActivity()) {
            @Override
            public void gotoScreenFullscreen() {
                super.gotoScreenFullscreen();
                WritableMap event = Arguments.createMap();
                event.putString("state", "FULL_SCREEN");
                // getId() returns the React tag, which receiveEvent uses to route the event to the
                // right JS component.
                sendEvent(reactContext, EVENT_SCREEN_STATE, getId(), event);
            }

            @Override
            public void gotoScreenNormal() {
                super.gotoScreenNormal();
                WritableMap event = Arguments.createMap();
                event.putString("state", "NORMAL_SCREEN");
                sendEvent(reactContext, EVENT_SCREEN_STATE, getId(), event);
            }

            @Override
            public void onStatePreparing() {
                super.onStatePreparing();
                WritableMap event = Arguments.createMap();
                event.putString("state", "PREPARE");
                sendEvent(reactContext, EVENT_PLAY_STATE, getId(), event);
            }

            @Override
            public void onStatePlaying() {
                super.onStatePlaying();
                WritableMap event = Arguments.createMap();
                event.putString("state", "PLAYING");
                sendEvent(reactContext, EVENT_PLAY_STATE, getId(), event);
            }

            @Override
            public void onStatePause() {
                super.onStatePause();
                WritableMap event = Arguments.createMap();
                event.putString("state", "PAUSE");
                sendEvent(reactContext, EVENT_PLAY_STATE, getId(), event);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only passes the call on to the superclass.
                super.onStopTrackingTouch(seekBar);
            }

            @Override
            public void onStateAutoComplete() {
                super.onStateAutoComplete();
                WritableMap event = Arguments.createMap();
                event.putString("state", "COMPLETE");
                sendEvent(reactContext, EVENT_PLAY_STATE, getId(), event);
            }
        };
    }

    /**
     * React返回上层事件到JS层接口
     */
    private void sendEvent(ReactContext reactContext, String event, int id, @Nullable WritableMap params) {
        // The event name must be one of those registered in
        // getExportedCustomDirectEventTypeConstants for JS to receive it.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(id, event, params);
    }

    /**
     * 回调事件映射
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // JS receives these events as the onScreenStateChange and onPlayStateChange props, with
        // the payload { state }.
        return MapBuilder.<String, Object>of(
                EVENT_SCREEN_STATE, MapBuilder.of("registrationName", "onScreenStateChange"),
                EVENT_PLAY_STATE, MapBuilder.of("registrationName", "onPlayStateChange")
        );
    }

    /**
     * 提供方法给JS调用
     */
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The id 1 given to "setup" must match the check in receiveCommand.
        return MapBuilder.of("setup", 1);
    }

    /**
     * JS调用的具体方法
     */
    @Override
    public void receiveCommand(@Nonnull PlayerView root, int commandId, @Nullable ReadableArray path) {
        // Other command ids are ignored, as are a null array and a null first entry. Element 0 is
        // the URL; it is set up with an empty title, normal screen mode and MediaExo as the
        // engine.
        if (commandId == 1) {
            if (path != null && !path.isNull(0)) {
                root.setUp(path.getString(0), "", Jzvd.SCREEN_NORMAL, MediaExo.class);
            }
        }
    }

    @ReactProp(name = "canChangeProgress")
    public void setCanChangeProgress(PlayerView view, boolean canChangeProgress) {
        view.setCanChangeProgress(canChangeProgress);
    }
}
