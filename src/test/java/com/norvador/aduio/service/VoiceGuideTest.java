/*
 * Exercises ClientController end to end under Robolectric against a GuideServer on loopback, which
 * each test gets fresh. Controllers are made only through controller(), which points them at the
 * server's HTTP port and records them so tearDown can destroy them before the server closes.
 * Asynchronous results are caught by Answer callbacks, whose get() blocks through ReactHost.await
 * until a first result is in, and heard() collects connection events the same way. Audio runs
 * through Robolectric's AudioRecord and AudioTrack shadows, and tearDown clears the static source
 * a test sets on the record shadow.
 */
package com.norvador.aduio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bravimex.arguide.example.ReactHost;
import com.bravimex.arguide.react.module.im.ImModule;
import com.norvador.aduio.service.core.bean.ImageData;
import com.norvador.aduio.service.core.bean.Login;
import com.norvador.aduio.service.core.bean.TextData;
import com.norvador.aduio.service.core.connect.Callback;
import com.norvador.aduio.service.core.connect.ClientType;
import com.norvador.aduio.service.core.connect.ConnectionListener;
import com.taltabex.bean.Data;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import stubs.guide.GuideServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceGuideTest {
    /**
     * A new server per test; it binds UDP port 8888 outright, so the previous test's server must
     * be closed in tearDown before the next setUp can build one.
     */
    private GuideServer server;
    /**
     * Every controller a test builds, including ones whose login failed, so tearDown can destroy
     * each.
     */
    private final List<ClientController> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GuideServer();
    }

    @After
    public void tearDown() throws Exception {
        for (ClientController controller : controllers) controller.onDestroy();
        server.close();
        // The record shadow's source is static, so without this the first test's fake microphone
        // would feed later tests.
        ShadowAudioRecord.clearSource();
    }

    private ClientController controller() {
        ClientController controller = new ClientController.Builder().debugEnable(true)
                .setServerIp("127.0.0.1").setServerPort(server.httpPort()).build(RuntimeEnvironment.getApplication());
        controllers.add(controller);
        return controller;
    }

    /** A callback that records what it was answered. */
    private static class Answer<T> implements Callback<T> {
        /**
         * Synchronized because the controller may answer on a thread other than the test's.
         */
        final List<Object> results = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(T t) {
            // A Void success arrives as null and is stored as "ok", so assertEquals can tell it
            // from an error string.
            results.add(t == null ? "ok" : t);
        }

        @Override
        public void onError(String error) {
            results.add("error: " + error);
        }

        /**
         * Waits for the first answer and returns it; any later answers stay in results unread.
         */
        Object get() throws InterruptedException {
            ReactHost.await(() -> !results.isEmpty());
            return results.get(0);
        }
    }

    /**
     * Fails the test right here if the login is answered with an error, so callers can assume a
     * logged-in controller.
     */
    private ClientController login(ClientType type, int id) throws InterruptedException {
        ClientController controller = controller();
        Answer<Void> answer = new Answer<>();
        controller.login(new Login(type, id), answer);
        assertEquals("ok", answer.get());
        return controller;
    }

    /** What the controller's connection listener hears. */
    private static List<String> heard(ClientController controller) {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Replaces the controller's listener, so events are recorded only from this call on;
        // disconnects are stored as their message text.
        controller.setConnectionListener(new ConnectionListener() {
            @Override
            public void onAudioServerConnected() {
                heard.add("connected");
            }

            @Override
            public void onAudioServerDisconnected(String msg) {
                heard.add(msg);
            }
        });
        return heard;
    }

    @Test
    public void narratorAndTouristShareDataAndTheNarratorsVoice() throws Exception {
        ClientController narrator = login(ClientType.NARRATOR, 1001);
        Answer<String> created = new Answer<>();
        narrator.createGroup(created);
        // The created group's id is the narrator's own user id.
        assertEquals("1001", created.get());

        ClientController tourist = login(ClientType.TST, 2002);
        List<String> touristConnection = heard(tourist);
        Answer<GroupList> groups = new Answer<>();
        tourist.getGroupList(groups);
        assertEquals(1001, ((GroupList) groups.get()).getContent().get(0).getGroupid());
        Answer<GroupJoin> joined = new Answer<>();
        tourist.joinGroup(1001, joined);
        // 100 is the status the server sets when the group exists; a missing group gives 101.
        assertEquals(100, ((GroupJoin) joined.get()).getStatus());

        // Data both ways.
        List<Data> atTourist = Collections.synchronizedList(new ArrayList<>());
        List<Data> atNarrator = Collections.synchronizedList(new ArrayList<>());
        // The server relays data to the rest of the sender's group and never back to the sender,
        // so each list receives only the other side's message.
        tourist.setMessageListener((type, data) -> atTourist.add(data));
        narrator.setMessageListener((type, data) -> atNarrator.add(data));
        narrator.sendData(new TextData("Welcome to hall A"));
        tourist.sendData(new ImageData(new ImageData.ImageInfo("http://guide.example/a.jpg", 640, 480)));
        ReactHost.await(() -> !atTourist.isEmpty() && !atNarrator.isEmpty());
        assertEquals(Data.DataType.TEXT.getValue(), atTourist.get(0).getType());
        assertEquals("{\"content\":\"Welcome to hall A\"}", atTourist.get(0).getData());
        assertTrue(atNarrator.get(0).getData().contains("{640,480}"));

        // The narrator's microphone reaches the tourist's speaker; the packet with sequence 5 is
        // lost on the way and filled from the next packet's redundant block.
        int frames = 12;
        // A counter in an array so the anonymous source can change it; each read fills the whole
        // buffer with the next value, 1 to 12, making every frame identifiable, and returns 0
        // after the twelfth.
        int[] recorded = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                if (recorded[0] == frames) return 0;
                java.util.Arrays.fill(buffer, offset, offset + size, (byte) ++recorded[0]);
                return size;
            }
        });
        List<Integer> played = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Samples the first byte of each 640-byte block, one entry per frame; a 1280-byte
            // write would add two entries.
            for (int i = 0; i < data.length; i += 640) played.add((int) data[i]);
        });
        // The server swallows only the first audio packet with sequence 5; the 5 in the expected
        // list therefore cannot have come from that packet.
        server.dropAudio(5);
        narrator.startAudioRecord();
        // 13 entries are awaited because the expected list holds 1 twice.
        ReactHost.await(() -> played.size() >= frames + 1);
        narrator.stopAudioRecord();
        assertEquals(List.of(1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), played);

        // A dropped connection reconnects, connected once the server answers its login, and
        // rejoins the group.
        server.groups.get(1001).members.clear();
        server.dropConnection(2002);
        // Gives the client's socket time to notice the drop before the main looper is advanced.
        Thread.sleep(300);
        // Robolectric's main looper is paused, so delayed work posted to it runs only when the
        // test advances its clock, here by one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReactHost.await(() -> server.groups.get(1001).members.contains(2002) && touristConnection.size() == 2);
        assertEquals(List.of("try reconnect", "connected"), touristConnection);

        // Dismissed, the group is gone; logged out, the tourist's session ends.
        Answer<Void> dismissed = new Answer<>();
        narrator.dissolveGroup(dismissed);
        assertEquals("ok", dismissed.get());
        // The server removes the group when it handles the dismiss packet, which can come after
        // the controller's answer, hence the wait.
        ReactHost.await(server.groups::isEmpty);
        Answer<Void> loggedOut = new Answer<>();
        tourist.logout(loggedOut);
        assertEquals("ok", loggedOut.get());
    }

    @Test
    public void aSecondLoginOfAConnectedUserIsRefused() throws Exception {
        ImModule im = new ReactHost(RuntimeEnvironment.getApplication()).module("ImModule");
        // The first login's controller points Config at this server, for the module's too.
        ClientController first = login(ClientType.TST, 6006);
        CompletableFuture<Object> result = new CompletableFuture<>();
        // A second login for 6006 while the first controller holds a live connection; the server
        // answers state 102 for that case.
        im.login(ClientType.TST.VALUE, 6006, "sig-6006", ReactHost.promise(result));
        ReactHost.await(result::isDone);
        im.onCatalystInstanceDestroy();
        // The promise was rejected, so get throws ExecutionException whose cause is the module's
        // Rejection with code and message.
        ReactHost.Rejection refused = (ReactHost.Rejection) assertThrows(ExecutionException.class, result::get).getCause();
        assertEquals("-3", refused.code);
        assertEquals("On audio service connect exception: 您已经在别处登录，不能重复登录", refused.getMessage());

        // The first's connection drops and the user logs in anew: the first's reconnect is refused
        // in turn, and it hears that it is disconnected, not connected.
        List<String> heard = heard(first);
        server.dropConnection(6006);
        Thread.sleep(300);
        // The fresh login registers 6006 on a new connection before the first controller
        // reconnects, so the server answers the reconnect with 102 and the first hears a
        // disconnect instead of "connected".
        login(ClientType.TST, 6006);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReactHost.await(() -> heard.size() == 2);
        assertEquals(List.of("try reconnect", "disconnected"), heard);
    }

    @Test
    public void requestsThatDoNotFitTheClientOrStateFail() throws Exception {
        ClientController early = controller();
        Answer<GroupList> beforeLogin = new Answer<>();
        // Sent before any login, so the controller refuses it by its current state.
        early.getGroupList(beforeLogin);
        assertEquals("error: 处理失败：current state -- UnLogin", beforeLogin.get());

        ClientController tourist = login(ClientType.TST, 3003);
        Answer<String> create = new Answer<>();
        tourist.createGroup(create);
        // A tourist may not create a group.
        assertEquals("error: 创建聊天室失败", create.get());
        Answer<GroupJoin> missing = new Answer<>();
        tourist.joinGroup(4040, missing);
        // No group 4040 exists, so the join fails.
        assertEquals("error: 加入失败", missing.get());

        ClientController narrator = login(ClientType.NARRATOR, 1002);
        Answer<GroupJoin> join = new Answer<>();
        // 3003 is the tourist's user id, not a group, and the narrator's join is refused with its
        // own message.
        narrator.joinGroup(3003, join);
        assertEquals("error: 讲解员不能加入聊天室", join.get());

        // With the server closed, the new controller's HTTP request finds nothing on that port and
        // the login fails.
        server.close();
        ClientController noServer = controller();
        Answer<Void> login = new Answer<>();
        noServer.login(new Login(ClientType.TST, 5005), login);
        assertEquals("error: 登录失败！", login.get());
    }
}
