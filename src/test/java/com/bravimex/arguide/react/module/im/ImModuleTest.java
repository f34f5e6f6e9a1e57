/*
 * Robolectric tests of ImModule against a local GuideServer. Narrators and tourists log in, and
 * the module's promise-based methods are driven through call. The tests check resolved values,
 * reject codes, the emitted JS events, and the server's group state. setUp points Config.IP and
 * Config.HttpPort at the server before any call. tearDown destroys the module first, then closes
 * the server.
 */
package com.bravimex.arguide.react.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravimex.arguide.example.ReactHost;
import com.bravimex.client.Config;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import stubs.guide.GuideServer;

@RunWith(RobolectricTestRunner.class)
public class ImModuleTest {
    /**
     * Role values passed as login's first argument; an unknown role (9) is expected to be rejected
     * with -1.
     */
    private static final int NARRATOR = 1;
    private static final int TOURIST = 2;

    private GuideServer server;
    private ReactHost host;
    private ImModule im;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new GuideServer on its own port, and Config follows it below.
        server = new GuideServer();
        host = new ReactHost(RuntimeEnvironment.getApplication());
        im = host.module("ImModule");
        // The module names the guide server's address in its code; runs point it here.
        Config.IP = "127.0.0.1";
        Config.HttpPort = server.httpPort();
    }

    @After
    public void tearDown() throws Exception {
        // RN tears the module down with its instance: the voice-guide client stops reconnecting.
        im.onCatalystInstanceDestroy();
        server.close();
    }

    /** Calls a JS method and waits for its promise: the value, or "reject CODE". */
    private static Object call(Consumer<Promise> method) throws Exception {
        // ReactHost.await blocks until the future is done. getNow then returns the resolved value
        // or throws a CompletionException, whose cause is the Rejection carrying the code. A
        // rejection without a code gives "reject null", as the Face element case expects.
        CompletableFuture<Object> result = new CompletableFuture<>();
        method.accept(ReactHost.promise(result));
        ReactHost.await(result::isDone);
        try {
            return result.getNow(null);
        } catch (Exception e) {
            return "reject " + ((ReactHost.Rejection) e.getCause()).code;
        }
    }

    private List<String> events(String name) {
        // Collects the second argument, as text, of each emit whose first argument is name, in
        // emit order. Clearing host.jsCalls resets what it sees.
        List<String> found = new ArrayList<>();
        for (ReactHost.JsCall emit : host.calls("emit")) {
            if (emit.args.get(0).equals(name)) found.add(String.valueOf(emit.args.get(1)));
        }
        return found;
    }

    private static List<?> json(Object value) {
        // Parses a JSON array string into Lists and Maps; a value that is not a String fails the
        // cast.
        return new Gson().fromJson((String) value, List.class);
    }

    private String text(String text) {
        // Builds a one-element Text array. The text is pasted in unescaped, so it must not contain
        // quotes or backslashes.
        return "[{\"type\":\"Text\",\"text\":\"" + text + "\"}]";
    }

    @Test
    public void narratorAndTouristChatInAGroupWithPagedHistory() throws Exception {
        // Login resolves with the user id as a number and emits a connect state whose text
        // contains connected.
        assertEquals(1001, call(p -> im.login(NARRATOR, 1001, "sig-1001", p)));
        assertTrue(events("EVENT_CONNECT_STATE").get(0).contains("connected"));
        assertEquals("success", call(p -> im.setUserInfo("Guide Li", "http://guide.example/li.png", p)));
        // A second identical setUserInfo must also succeed.
        assertEquals("success", call(p -> im.setUserInfo("Guide Li", "http://guide.example/li.png", p)));
        Map<?, ?> profile = (Map<?, ?>) json(call(p -> im.getUserInfo("[\"1001\"]", p))).get(0);
        assertEquals("Guide Li", profile.get("nickName"));
        // createGroup resolves with the group id it was given.
        assertEquals("1001", call(p -> im.createGroup("{\"groupType\":\"ChatRoom\",\"groupName\":\"Hall A\",\"groupId\":\"1001\"}", p)));
        for (String line : new String[]{"one", "two", "three"}) {
            // Each sent message comes back as JSON with self set to true.
            Map<?, ?> sent = new Gson().fromJson((String) call(p -> im.sendMessage("Group", "1001", text(line), p)), Map.class);
            assertEquals(true, sent.get("self"));
        }
        assertEquals("logout success", call(im::logout));

        assertEquals(2002, call(p -> im.login(TOURIST, 2002, "sig-2002", p)));
        // The tourist sees the narrator's group, with the narrator's id as groupOwner.
        Map<?, ?> group = (Map<?, ?>) json(call(im::getGroupList)).get(0);
        assertEquals("1001", group.get("groupOwner"));
        assertEquals("加入成功", call(p -> im.joinGroup("1001", p)));
        // The join is checked on the server too: 2002 is now in the server's group 1001.
        assertTrue(server.groups.get(1001).members.contains(2002));
        // Members are listed narrator first, then the tourist.
        assertEquals(List.of("1001", "2002"), ((ReadableArray) call(p -> im.getGroupMembers("1001", p))).toArrayList());

        // History pages back from the oldest message seen.
        List<?> newest = json(call(p -> im.getHistoryMessage("1001", "Group", 2, p)));
        // The first page of 2 holds two and three, oldest first. The next page holds one, and the
        // page after that is empty.
        assertEquals("two", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) newest.get(0)).get("elements")).get(0)).get("text"));
        assertEquals(2, newest.size());
        assertEquals(1, json(call(p -> im.getHistoryMessage("1001", "Group", 2, p))).size());
        assertEquals(0, json(call(p -> im.getHistoryMessage("1001", "Group", 2, p))).size());

        // A message from another member reaches JS as an event.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "1001").getMessage(1, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        fail(desc);
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> messages) {
                        // The group's newest message, three, is handed to onNewMessages as if it
                        // had just arrived. The module returns false and emits
                        // EVENT_RECEIVED_MESSAGE with its text.
                        assertFalse(im.onNewMessages(messages));
                    }
                });
        assertTrue(events("EVENT_RECEIVED_MESSAGE").get(0).contains("three"));

        Map<?, ?> image = new Gson().fromJson((String) call(p -> im.sendMessage("Group", "1001",
                "[{\"type\":\"Image\",\"path\":\"file:///sdcard/a.jpg\"}]", p)), Map.class);
        assertEquals("/sdcard/a.jpg", ((Map<?, ?>) ((List<?>) image.get("elements")).get(0)).get("path"));
        assertEquals("已退出群", call(p -> im.exitGroup("1001", p)));
        assertEquals("logout success", call(im::logout));

        call(p -> im.login(NARRATOR, 1001, "sig-1001", p));
        assertEquals("解散聊天室成功", call(p -> im.dissolveGroup("1001", p)));
        // Only the narrator, owner of 1001, can dissolve it; dissolving it a second time rejects
        // with -2.
        assertEquals("reject -2", call(p -> im.dissolveGroup("1001", p)));
    }

    private static List<Object> texts(Object history) {
        List<Object> texts = new ArrayList<>();
        for (Object message : json(history)) {
            texts.add(((Map<?, ?>) ((List<?>) ((Map<?, ?>) message).get("elements")).get(0)).get("text"));
        }
        return texts;
    }

    @Test
    public void historyOfAnotherConversationOrSessionStartsFromItsNewestMessage() throws Exception {
        // Narrator 5101 owns group 5101 with g1 and g2, and sends c1 and c2 to 5202 in a C2C
        // conversation.
        call(p -> im.login(NARRATOR, 5101, "sig-5101", p));
        call(p -> im.createGroup("{\"groupId\":\"5101\"}", p));
        for (String line : new String[]{"g1", "g2"}) call(p -> im.sendMessage("Group", "5101", text(line), p));
        for (String line : new String[]{"c1", "c2"}) call(p -> im.sendMessage("C2C", "5202", text(line), p));
        // Each switch of conversation starts over from the newest. The group page of 1 is g2, and
        // the C2C page is c1, c2, oldest first. Back on the group, the page is g2 again, not g1.
        assertEquals(List.of("g2"), texts(call(p -> im.getHistoryMessage("5101", "Group", 1, p))));
        assertEquals(List.of("c1", "c2"), texts(call(p -> im.getHistoryMessage("5202", "C2C", 10, p))));
        assertEquals(List.of("g2"), texts(call(p -> im.getHistoryMessage("5101", "Group", 1, p))));
        assertEquals("logout success", call(im::logout));
        // A fresh login starts over too: asking for 10 brings back both group messages.
        call(p -> im.login(NARRATOR, 5101, "sig-5101", p));
        assertEquals(List.of("g1", "g2"), texts(call(p -> im.getHistoryMessage("5101", "Group", 10, p))));
    }

    @Test
    public void badInputAndTimErrorCodesTakeTheirBranches() throws Exception {
        server.close();
        // With the server closed, login rejects with -3.
        assertEquals("reject -3", call(p -> im.login(TOURIST, 2003, "sig", p)));
        server = new GuideServer();
        // A new server has a new port, so Config.HttpPort is set again.
        Config.HttpPort = server.httpPort();
        // Nobody logged in to Tim either (this process may have a user from before).
        assertEquals("logout success", call(im::logout));
        // Clearing the recorded JS calls makes the ON_FORCE_OFFLINE counts below start from zero.
        host.jsCalls.clear();
        // Unknown role 9 rejects with -1, and an empty signature with -2.
        assertEquals("reject -1", call(p -> im.login(9, 1003, "sig", p)));
        assertEquals("reject -2", call(p -> im.login(NARRATOR, 1003, "", p)));
        // While nobody is logged in, getGroupList rejects with -1 and getUserInfo with -2. Each
        // also emits one ON_FORCE_OFFLINE, so the count goes to 1, then 2.
        assertEquals("reject -1", call(im::getGroupList));
        assertEquals(1, events("ON_FORCE_OFFLINE").size());
        assertEquals("reject -2", call(p -> im.getUserInfo("[\"1003\"]", p)));
        assertEquals(2, events("ON_FORCE_OFFLINE").size());

        call(p -> im.login(NARRATOR, 1003, "sig", p));
        // Empty group JSON rejects with -1; unparsable JSON rejects with -2.
        assertEquals("reject -1", call(p -> im.createGroup("", p)));
        assertEquals("reject -2", call(p -> im.createGroup("not json", p)));
        // A Tim group id that is taken (10025) still counts as created.
        call(p -> im.createGroup("{\"groupId\":\"1003\"}", p));
        assertEquals("1003", call(p -> im.createGroup("{\"groupId\":\"1003\"}", p)));
        // Already a member (10013) joins; leaving a group one is not in (10010) still leaves.
        assertEquals("reject -2", call(p -> im.joinGroup("1003", p)));
        assertEquals("已退出群", call(p -> im.exitGroup("777", p)));
        // An element type Tim does not have fails in valueOf: the exception itself rejects.
        assertEquals("reject null", call(p -> im.sendMessage("Group", "1003", "[{\"type\":\"Face\"}]", p)));
        // An empty conversation id rejects with -1.
        assertEquals("reject -1", call(p -> im.getHistoryMessage("", "Group", 5, p)));
        call(im::logout);

        call(p -> im.login(TOURIST, 2003, "sig", p));
        call(p -> im.joinGroup("1003", p));
        // The tourist joins 1003 twice; the second join, already a member, still resolves with the
        // join text.
        assertEquals("加入成功", call(p -> im.joinGroup("1003", p)));
        // The tourist does not own 1003, which narrator 1003 created, so dissolving it rejects
        // with -2.
        assertEquals("reject -2", call(p -> im.dissolveGroup("1003", p)));
    }
}
