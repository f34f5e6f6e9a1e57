package com.taltabex.util;

/**
 * Big-endian byte forms of numbers, as PacketParser's DataInputStream reads them back.
 */
public class Tool {

  /**
   * Most significant byte first: 0x01020304 gives 01 02 03 04.
   */
  public static byte[] intToByteArrays(int value) {
    return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
  }

  /**
   * Same order for 64 bits: bytes[0] holds bits 63 to 56.
   */
  public static byte[] long2byte(long value) {
    byte[] bytes = new byte[8];
    for (int i = 0; i < 8; i++) {
      bytes[i] = (byte) (value >>> (56 - 8 * i));
    }
    return bytes;
  }
}
