package com.taltabex.protocol;

/**
 * Told of each message a client receives; null means the connection is lost.
 */
public interface ReceiveObserver {
  /**
   * Implementations must check for null before treating the message as content.
   */
  void onIMMessage(Object message);
}
