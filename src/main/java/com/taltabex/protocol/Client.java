package com.taltabex.protocol;

import com.taltabex.beanparser.PacketParser;
import com.taltabex.bean.Logout;
import com.taltabex.util.MLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One connection to the guide server: packets go by TCP, audio (protocol 8) and UDP logins
 * (protocol 9) by UDP. A reader thread per socket hands each packet read to protocol.onCmd;
 * when the TCP connection ends, onDisconnected is called once.
 */
public abstract class Client {
  private static final String TAG = "Client";
  /**
   * Protocol numbers 8 and 9 choose UDP in sendMessage; every other number goes by TCP.
   */
  private static final int AUDIO = 8;
  private static final int UDP_LOGIN = 9;
  private static final int LOGOUT = 11;

  public String userName;
  public int clientID;
  public int groupID;
  public ICmdProtocol protocol;
  public Runnable setPriorityCallback;

  private Socket socket;
  private DataOutputStream out;
  private DatagramSocket udpSocket;
  private InetAddress udpAddress;
  private int udpPort;
  /**
   * Volatile because stop() may run on any thread while both reader loops poll it.
   */
  private volatile boolean stopped;

  public abstract void onDisconnected();

  public int getClientID() {
    return clientID;
  }

  public void setClientID(int clientID) {
    this.clientID = clientID;
  }

  public void onConnect(Socket socket) throws IOException {
    this.socket = socket;
    this.out = new DataOutputStream(socket.getOutputStream());
    DataInputStream in = new DataInputStream(socket.getInputStream());
    // TCP packets are always parsed into their fields; the loop ends only on an IOException or on
    // stop.
    startThread("tcp-" + clientID, () -> {
      try {
        while (!stopped) {
          PacketParser packet = PacketParser.readFromStream(in, true);
          // A null packet is skipped and reading goes on.
          if (packet != null) protocol.onCmd(packet);
        }
      } catch (IOException e) {
        MLog.i(MLog.DEBUG, TAG, "TCP closed: " + e);
      }
      // Reached after a read error, including one caused by a stop() elsewhere closing the socket.
      // Closing both sockets first ends the UDP reader too, so onDisconnected sees a fully stopped
      // client.
      stop();
      onDisconnected();
    });
  }

  /**
   * Audio and UDP logins go to address:port from udpSocket; parseAudio says whether received audio
   * is parsed into its fields.
   */
  public void onUDPConnect(DatagramSocket udpSocket, InetAddress address, int port, boolean parseAudio) {
    this.udpSocket = udpSocket;
    this.udpAddress = address;
    this.udpPort = port;
    startThread("udp-" + clientID, () -> {
      // One 64 KiB buffer is reused. It holds the largest UDP payload, and each datagram is parsed
      // before the next receive overwrites it.
      byte[] buffer = new byte[64 * 1024];
      while (!stopped) {
        // A new DatagramPacket each pass, because receive shrinks a packet's length to the last
        // datagram's size.
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        try {
          udpSocket.receive(datagram);
          // Only getLength() bytes are parsed, never the stale tail of the buffer.
          PacketParser packet = PacketParser.readFromStream(new DataInputStream(
                  new ByteArrayInputStream(datagram.getData(), 0, datagram.getLength())), parseAudio);
          if (packet != null) protocol.onCmd(packet);
        } catch (IOException e) {
          // After stop() closes the socket, receive throws; that case is not logged. Any receive
          // error ends this reader for good.
          if (!stopped) MLog.e(TAG, "UDP receive: " + e);
          return;
        }
      }
    });
  }

  /**
   * The priority callback runs first on the new thread, so it applies to that thread. Daemon
   * threads do not keep the process alive.
   */
  private void startThread(String name, Runnable body) {
    Thread thread = new Thread(() -> {
      if (setPriorityCallback != null) setPriorityCallback.run();
      body.run();
    }, name);
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Affects only the TCP socket; before onConnect it does nothing.
   */
  public void setSoTimeout(int timeout) throws IOException {
    if (socket != null) socket.setSoTimeout(timeout);
  }

  /**
   * Sends the packet; false when it could not be written.
   */
  public boolean sendMessage(PacketParser packet) {
    try {
      // udpSocket must be set by onUDPConnect first. Otherwise the send throws, is caught below,
      // and false is returned.
      if (packet.getProtocolNum() == AUDIO || packet.getProtocolNum() == UDP_LOGIN) {
        byte[] bytes = packet.sendAllData();
        udpSocket.send(new DatagramPacket(bytes, bytes.length, udpAddress, udpPort));
      } else {
        // Locked so that TCP writes from different threads never interleave the bytes of two
        // packets.
        synchronized (this) {
          packet.writeToStream(out);
        }
      }
      return true;
    } catch (Exception e) {
      MLog.e(TAG, "send " + packet.getProtocolNum() + " failed: " + e);
      return false;
    }
  }

  /**
   * Asks the server to log this client out; it answers with a Logout.
   */
  public void forceLogout() {
    Logout logout = new Logout();
    logout.setClientID(clientID);
    PacketParser packet = new PacketParser(LOGOUT);
    packet.setData(logout);
    // Stamped with wall-clock milliseconds at send time.
    packet.setCreatedTime(System.currentTimeMillis());
    sendMessage(packet);
  }

  /**
   * Closes both sockets; the reader threads end.
   */
  public void stop() {
    // Set before closing, so the readers see it when their blocked calls fail and skip the error
    // log.
    stopped = true;
    try {
      if (socket != null) socket.close();
    } catch (IOException e) {
      MLog.e(TAG, "close: " + e);
    }
    if (udpSocket != null) udpSocket.close();
  }
}
