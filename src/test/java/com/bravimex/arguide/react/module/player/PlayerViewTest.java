/*
 * Drives PlayerView through its view manager the way React Native would. The test creates it,
 * loads a generated five-second WAV with command 1, taps start and hands over a surface. It then
 * steps Robolectric's main looper until JS has received PLAYING. After that it checks disabled
 * seeking, a fullscreen round trip, a pause on transient focus loss, and teardown. states() reads
 * the JS event log in call order. Comparing playbackThreads() snapshots from before and after
 * start isolates the one ExoPlayer thread this view created, so teardown can be checked on that
 * thread alone.
 */
package com.bravimex.arguide.react.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.FrameLayout;

import com.bravimex.arguide.example.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    /** Five seconds of a 440 Hz tone as 8 kHz, 16-bit mono PCM in a WAV file. */
    private static File makeClip(File dir) throws Exception {
        int rate = 8000;
        // 10 bytes per sample rate = 5 s × 8000 samples × 2 bytes = 80,000 bytes of PCM.
        ByteBuffer pcm = ByteBuffer.allocate(rate * 10).order(ByteOrder.LITTLE_ENDIAN);
        // Amplitude 8000 sits well inside the signed 16-bit range, so no sample clips.
        for (int i = 0; i < rate * 5; i++) pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte WAV header: RIFF size 36 + 80,000, a 16-byte fmt chunk, format 1 (PCM),
        // 1 channel, 8000 Hz, byte rate 16,000, block align 2, 16 bits, then the data chunk
        // length.
        header.put("RIFF".getBytes()).putInt(36 + pcm.capacity()).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array());
        out.write(pcm.array());
        File clip = new File(dir, "clip.wav");
        Files.write(clip.toPath(), out.toByteArray());
        return clip;
    }

    /**
     * Collects the "state" field of every receiveEvent call whose second argument is the given
     * event name, oldest first.
     */
    private static List<String> states(ReactHost host, String event) {
        List<String> states = new ArrayList<>();
        for (ReactHost.JsCall call : host.calls("receiveEvent")) {
            if (call.args.get(1).equals(event)) states.add(((ReadableMap) call.args.get(2)).getString("state"));
        }
        return states;
    }

    @Test
    public void setupPreparesExoPlayerAndReportsStatesToJs() throws Exception {
        ReactHost host = new ReactHost(RuntimeEnvironment.getApplication());
        Activity activity = host.resumeActivity();
        PlayerViewManager manager = host.viewManager("PlayerView");
        // The id is set to the same tag, as React Native does for the views it creates.
        PlayerView view = manager.createView(21, host.themedContext(), null, null, null);
        view.setId(21);
        FrameLayout root = new FrameLayout(activity);
        // The fixed 320x240 size is what the fullscreen check later expects the view to keep.
        root.addView(view, new FrameLayout.LayoutParams(320, 240));
        activity.setContentView(root);

        File clip = makeClip(activity.getCacheDir());
        // Command 1 takes the URL string; the data source's current URL must echo it back
        // unchanged.
        manager.receiveCommand(view, 1, JavaOnlyArray.of(Uri.fromFile(clip).toString()));
        assertEquals(Uri.fromFile(clip).toString(), view.jzDataSource.getCurrentUrl().toString());

        // Looping from the data source keeps it playing (Robolectric's audio output takes the
        // samples at once). The user taps start; the screen's surface arrives as the host's part.
        view.jzDataSource.looping = true;
        // Snapshot taken before start, so any ExoPlayer thread left by earlier work is not counted
        // as this player's.
        Set<Thread> before = playbackThreads();
        view.startButton.performClick();
        // Tapping start is what creates the media interface, and it must be the ExoPlayer-backed
        // MediaExo.
        assertTrue(view.mediaInterface instanceof MediaExo);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.textureView.setSurfaceTexture(surface);
        view.mediaInterface.onSurfaceTextureAvailable(surface, 320, 240);
        // ExoPlayer's playback thread schedules its work on Robolectric's clock, which the main
        // looper moves on.
        for (int i = 0; i < 1000 && !states(host, "EVENT_PLAY_STATE").contains("PLAYING"); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Only the first two states are compared, because looping playback may report more
        // afterwards.
        assertEquals(List.of("PREPARE", "PLAYING"), states(host, "EVENT_PLAY_STATE").subList(0, 2));
        Set<Thread> playback = playbackThreads();
        playback.removeAll(before);
        assertEquals(1, playback.size());
        assertTrue(view.mediaInterface.isPlaying());
        // The clip is 5 s long, so duration must be 5000 ms within 50 ms.
        assertEquals(5000, view.mediaInterface.getDuration(), 50);

        // Seeking off: the progress bar is disabled and the drag dialog is not shown.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("canChangeProgress", false)));
        assertFalse(view.progressBar.isEnabled());
        view.showProgressDialog(10, "00:01", 1000, "00:01", 1000);
        // No dialog has been shown during this test, so the latest dialog stays null.
        assertNull(ShadowDialog.getLatestDialog());

        // Fullscreen and back: the view keeps its earlier size while it lays out.
        view.gotoScreenFullscreen();
        // Lets the work posted by the switch to fullscreen run before the parent and width are
        // read.
        ShadowLooper.idleMainLooper();
        assertSame(activity.getWindow().getDecorView(), view.getParent());
        assertEquals(320, view.getWidth());
        view.gotoScreenNormal();
        assertEquals(List.of("FULL_SCREEN", "NORMAL_SCREEN"), states(host, "EVENT_SCREEN_STATE"));

        // A short audio-focus loss pauses.
        view.onAudioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Runs posted main-thread work before the event log is read.
        ShadowLooper.idleMainLooper();
        assertTrue(states(host, "EVENT_PLAY_STATE").contains("PAUSE"));

        // Dropping the view releases the player on jzvd's media thread: nothing is thrown there,
        // and the player's playback thread ends.
        List<Throwable> uncaught = new ArrayList<>();
        // The default handler receives exceptions from threads that have none of their own, such
        // as the media thread. The previous handler is put back once the joins are done.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Captured before the drop so the thread can still be joined afterwards.
        Thread media = view.mediaInterface.mMediaHandlerThread;
        manager.onDropViewInstance(view);
        // join returns on timeout as well, so it is the isAlive assertion below that fails if a
        // thread hangs.
        media.join(5000);
        for (Thread thread : playback) thread.join(5000);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(List.of(), uncaught);
        // playback holds exactly one thread, as asserted earlier.
        assertFalse(media.isAlive() || playback.iterator().next().isAlive());
        assertEquals(0, view.mediaInterface.getDuration());
        // Releases whatever player jzvd still tracks before the next test runs.
        Jzvd.releaseAllVideos();
    }

    /**
     * Copies the thread set so removeIf can filter it by ExoPlayer's playback thread name.
     */
    private static Set<Thread> playbackThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("ExoPlayer:Playback"));
        return threads;
    }
}
