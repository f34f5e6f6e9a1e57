package com.taltabex.protocol;

import com.taltabex.beanparser.PacketParser;

/**
 * Handles the packets a client reads; true when the packet was understood.
 */
public interface ICmdProtocol {
  /**
   * Called from the TCP and UDP reader threads alike, so one implementation may be entered
   * concurrently.
   */
  boolean onCmd(PacketParser packet);

  Client getClient();
}
