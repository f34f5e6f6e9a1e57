package com.taltabex.concurrent;

/**
 * A message for a Handler, told apart by what.
 */
public class Message {
  /**
   * Final, so a message's kind cannot change once it is built.
   */
  public final int what;

  public Message(int what) {
    this.what = what;
  }
}
