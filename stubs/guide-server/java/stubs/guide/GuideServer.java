/*
 * Plain stand-in for the voice-guide server (a relay server that is not rebuilt here), on loopback:
 * the HTTP servlet that the app calls (a proid issued for each user id), a TCP side that answers
 * each packet with the reply ClientHandler waits for, from what it has been told (logins checked
 * against the issued proids, groups and their members), relays
 * data within a group, and UDP on 8888 for UDPLogin acks and the narrator's audio to the group's
 * tourists. It speaks the project's own PacketParser and beans.
 */
package stubs.guide;

import com.sun.net.httpserver.HttpServer;
import com.taltabex.bean.AudioData;
import com.taltabex.bean.AvoidMisconnAck;
import com.taltabex.bean.AvoidMisconnReq;
import com.taltabex.bean.GroupBean;
import com.taltabex.bean.GroupCreateAndJoin;
import com.taltabex.bean.GroupDetail;
import com.taltabex.bean.GroupDismiss;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupLeave;
import com.taltabex.bean.GroupList;
import com.taltabex.bean.Logout;
import com.taltabex.bean.TcpLoginInfo;
import com.taltabex.bean.UDPLogin;
import com.taltabex.beanparser.BeanBase;
import com.taltabex.beanparser.BeanParserUtil;
import com.taltabex.beanparser.PacketParser;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GuideServer implements Closeable {
    public static final int UDP_PORT = 8888;

    /** A narrator's group: its members are the tourists who joined. */
    public static class Group {
        public final int owner;
        public final Set<Integer> members = ConcurrentHashMap.newKeySet();

        Group(int owner) {
            this.owner = owner;
        }
    }

    private static class Connection {
        final Socket socket;
        final DataOutputStream out;
        volatile int clientId = -1;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }
    }

    public final Map<Integer, Group> groups = new ConcurrentHashMap<>();
    public final AtomicInteger audioPackets = new AtomicInteger();
    private final Map<Integer, Connection> connections = new ConcurrentHashMap<>();
    /** Each issued proid, with the user id it was issued to. */
    private final Map<Integer, Integer> issuedProids = new ConcurrentHashMap<>();
    private final AtomicInteger lastProid = new AtomicInteger();
    private final Map<Integer, SocketAddress> udpAddresses = new ConcurrentHashMap<>();
    private final Set<Integer> droppedAudio = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private volatile boolean closed;

    public GuideServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(new InetSocketAddress(loopback, UDP_PORT));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        servlet("/SocketWeb/BravimexAuthServlet", request -> {
            AvoidMisconnAck ack = new AvoidMisconnAck();
            ack.setPort(tcp.getLocalPort());
            ack.setProid(lastProid.incrementAndGet());
            issuedProids.put(ack.getProid(), ((AvoidMisconnReq) BeanParserUtil.fromJson(request, AvoidMisconnReq.class)).getUserid());
            return ack;
        });
        http.start();
        daemon(this::acceptLoop);
        daemon(this::udpLoop);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The next audio packet with this sequence number is not passed on. */
    public void dropAudio(int sequence) {
        droppedAudio.add(sequence);
    }

    /** Cuts the client's TCP connection, as a lost network would. */
    public void dropConnection(int clientId) throws IOException {
        Connection connection = connections.remove(clientId);
        if (connection != null) connection.socket.close();
    }

    private interface Answer {
        Object get(String request);
    }

    private void servlet(String path, Answer answer) {
        http.createContext(path, exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = BeanParserUtil.toJson(answer.get(request)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "guide-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Connection connection = new Connection(tcp.accept());
                daemon(() -> serve(connection));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(connection.socket.getInputStream());
            while (!closed) {
                PacketParser packet = PacketParser.readFromStream(in, false);
                if (packet != null) handle(connection, packet);
            }
        } catch (IOException e) {
            connections.remove(connection.clientId, connection);
        }
    }

    private void handle(Connection connection, PacketParser packet) throws IOException {
        Object data = packet.getData();
        switch (packet.getProtocolNum()) {
            case 0: {
                // The proid comes as issued plus 8: 101 for any other, 102 for a client id that
                // is logged in on another live connection, else 100 (logged in).
                TcpLoginInfo login = (TcpLoginInfo) data;
                Integer clientId = issuedProids.get(login.getProid() - 8);
                Connection live = clientId == null ? null : connections.get(clientId);
                login.setState(clientId == null ? 101 : live != null && live != connection ? 102 : 100);
                if (login.getState() == 100) identify(connection, clientId);
                reply(connection, 0, login);
                break;
            }
            case 1: {
                GroupCreateAndJoin create = (GroupCreateAndJoin) data;
                identify(connection, create.getUserid());
                groups.putIfAbsent(create.getGroupid(), new Group(create.getUserid()));
                reply(connection, 1, create);
                break;
            }
            case 2: {
                List<GroupBean> content = new ArrayList<>();
                for (Map.Entry<Integer, Group> entry : groups.entrySet()) {
                    GroupBean bean = new GroupBean();
                    bean.setGroupid(entry.getKey());
                    bean.setName("Narrator " + entry.getValue().owner);
                    content.add(bean);
                }
                GroupList list = (GroupList) data;
                list.setContent(content);
                reply(connection, 2, list);
                break;
            }
            case 3: {
                GroupJoin join = (GroupJoin) data;
                identify(connection, join.getUserid());
                Group group = groups.get(join.getGroupid());
                if (group != null) group.members.add(join.getUserid());
                join.setStatus(group != null ? 100 : 101);
                reply(connection, 3, join);
                break;
            }
            case 4: {
                // Data goes to the sender's group: from the narrator to the tourists, from a
                // tourist to the narrator and the other tourists.
                for (Group group : groups.values()) {
                    if (group.owner != connection.clientId && !group.members.contains(connection.clientId)) continue;
                    Set<Integer> to = ConcurrentHashMap.newKeySet();
                    to.addAll(group.members);
                    to.add(group.owner);
                    to.remove(connection.clientId);
                    for (int member : to) {
                        Connection target = connections.get(member);
                        if (target != null) reply(target, 4, (BeanBase) data);
                    }
                }
                break;
            }
            case 5: {
                GroupDismiss dismiss = (GroupDismiss) data;
                Group group = groups.remove(dismiss.getGuideid());
                if (group != null) {
                    for (int member : group.members) {
                        Connection target = connections.get(member);
                        if (target != null) reply(target, 5, dismiss);
                    }
                }
                break;
            }
            case 6: {
                GroupLeave leave = (GroupLeave) data;
                Group group = groups.get(leave.getGuideid());
                if (group != null) group.members.remove(leave.getUserid());
                reply(connection, 6, leave);
                break;
            }
            case 10: {
                GroupDetail detail = (GroupDetail) data;
                Group group = groups.get(detail.getGroupID());
                detail.setNumGroupMember(group == null ? 0 : group.members.size() + 1);
                reply(connection, 10, detail);
                break;
            }
            case 11: {
                Logout logout = (Logout) data;
                logout.setStatusCode(Logout.StatusCode.OK.getValue());
                connections.remove(logout.getClientID(), connection);
                reply(connection, 11, logout);
                break;
            }
            default:
                // 7 (ping) is answered with what came.
                reply(connection, packet.getProtocolNum(), (BeanBase) data);
        }
    }

    private void identify(Connection connection, int clientId) {
        connection.clientId = clientId;
        connections.put(clientId, connection);
    }

    private static void reply(Connection connection, int protocol, BeanBase bean) throws IOException {
        PacketParser packet = new PacketParser(protocol);
        packet.setData(bean);
        packet.setCreatedTime(System.currentTimeMillis());
        synchronized (connection) {
            try {
                packet.writeToStream(connection.out);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    private void udpLoop() {
        byte[] buffer = new byte[64 * 1024];
        while (!closed) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(datagram);
                PacketParser packet = PacketParser.readFromStream(new DataInputStream(
                        new ByteArrayInputStream(datagram.getData(), 0, datagram.getLength())), true);
                if (packet == null) continue;
                if (packet.getProtocolNum() == 9) {
                    UDPLogin login = (UDPLogin) packet.getData();
                    udpAddresses.put(login.getClientID(), datagram.getSocketAddress());
                    udp.send(new DatagramPacket(datagram.getData(), datagram.getLength(), datagram.getSocketAddress()));
                } else if (packet.getProtocolNum() == 8) {
                    AudioData audio = (AudioData) packet.getData();
                    audioPackets.incrementAndGet();
                    Group group = groups.get(audio.clientID);
                    if (group == null || droppedAudio.remove(audio.sequence)) continue;
                    for (int member : group.members) {
                        SocketAddress address = udpAddresses.get(member);
                        if (address != null) udp.send(new DatagramPacket(datagram.getData(), datagram.getLength(), address));
                    }
                }
            } catch (IOException e) {
                if (closed) return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        http.stop(0);
        tcp.close();
        udp.close();
        for (Connection connection : connections.values()) {
            connection.socket.close();
        }
    }
}
