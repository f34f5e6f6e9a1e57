/*
 * Frames payload beans into packets with a 28-byte header and reads such packets back into beans.
 * To send, setData supplies the payload, then sendAllData or writeToStream writes five 4-byte ints
 * (head constant, version, sequence number, total size, protocol number), an 8-byte created time,
 * and the payload bytes. To receive, readFromStream reads the same fields in that order, pulls
 * size minus 28 payload bytes through readPayload and picks the bean class by protocol number.
 * Every instance draws a sequence number from one shared static counter.
 */
package com.taltabex.beanparser;

import com.taltabex.bean.AudioData;
import com.taltabex.bean.Data;
import com.taltabex.bean.GroupCreateAndJoin;
import com.taltabex.bean.GroupDetail;
import com.taltabex.bean.GroupDismiss;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupLeave;
import com.taltabex.bean.GroupList;
import com.taltabex.bean.Logout;
import com.taltabex.bean.Ping;
import com.taltabex.bean.TcpLoginInfo;
import com.taltabex.bean.UDPLogin;
import com.taltabex.util.MLog;
import com.taltabex.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class PacketParser
{
  public static final String TAG = "PacketParser";
  public static final boolean DEBUG = false;

  /**
   * Byte position of createdTime in the header: five 4-byte ints come first, so 5 × 4 = 20.
   */
  public static final int CREATED_TIME_OFFSET = 20;

  /**
   * Returns the constant, not the head field, which only readFromStream fills in.
   */
  public int getHead()
  {
    return HEAD;
  }

  private static final int HEAD = 0x29A;
  /**
   * Five 4-byte ints plus one 8-byte long: 20 + 8 = 28.
   */
  public static final int PACKET_HEAD_LEN = 28;
  /**
   * The size field follows head, version and sequence number: 3 × 4 = 12.
   */
  public static final int PACKET_SIZE_OFFSET = 12;

  protected int head;
  protected int versionID;
  protected int sequenceNum;
  /**
   * Total packet length including header; sendAllData recomputes it and readFromStream takes it
   * from the stream.
   */
  protected int size = PACKET_HEAD_LEN;
  protected int protocolNum;
  /**
   * Stays -1 unless setCreatedTime is called; written unchanged either way.
   */
  protected long createdTime = -1;
  protected byte[] data = null;
  protected BeanBase payload;

  /**
   * Read and incremented only inside genSeqNum, whose synchronized lock makes the increment
   * atomic, so numbers run 1, 2, 3 and so on.
   */
  static volatile int seqNumGenerator = 0;

  /**
   * Used by readFromStream; the number drawn here is replaced by the one read from the stream but
   * still advances the counter.
   */
  protected PacketParser()
  {
    this.sequenceNum = genSeqNum();
  }

  static synchronized int genSeqNum()
  {
    return ++seqNumGenerator;
  }

  public PacketParser(int protocolNum)
  {
    this.protocolNum = protocolNum;
    this.sequenceNum = genSeqNum();

  }

  public void setData(BeanBase data)
  {
    this.payload = data;
  }

  public Object getData()
  {
    return this.payload;
  }

  public int getLength()
  {
    return this.size;
  }

  public int getProtocolNum()
  {
    return this.protocolNum;
  }

  public byte[] sendAllData() throws Exception
  {

    // The payload must be set through setData first; the size comes from its bytes, e.g. a
    // 100-byte payload gives size 128.
    byte[] data = this.payload.getByte();

    this.size =  data.length + PACKET_HEAD_LEN ;

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.size);

    byteArrayOutputStream.write(Tool.intToByteArrays(this.getHead()), 0, 4);
    byteArrayOutputStream.write(Tool.intToByteArrays(this.versionID), 0, 4);

    byteArrayOutputStream.write(Tool.intToByteArrays(this.sequenceNum), 0, 4);
    byteArrayOutputStream.write(Tool.intToByteArrays(this.size), 0, 4);
    byteArrayOutputStream.write(Tool.intToByteArrays(this.getProtocolNum()), 0, 4);
    byteArrayOutputStream.write(Tool.long2byte(this.createdTime), 0, 8);
    byteArrayOutputStream.write(data, 0, data.length);

    return byteArrayOutputStream.toByteArray();
  }


  public long getCreatedTime()
  {
    return createdTime;
  }

  public void setCreatedTime(long createdTime)
  {
    this.createdTime = createdTime;
  }

  public void writeToStream(DataOutputStream os) throws Exception
  {
    os.write(this.sendAllData());

    os.flush();
  }

  @Override
  public String toString()
  {
    return "data:" + BeanParserUtil.toJson(this.payload);
  }
  /**
   * Returns null when the head does not match, the size is below 28 or the protocol number is
   * unknown; stream failures and early end of stream surface as IOException.
   */
  public static PacketParser readFromStream(DataInputStream is, boolean parseAudio) throws IOException
  {
    PacketParser p = new PacketParser();
    MLog.i(DEBUG, TAG, "---------calling readFromStream------");
    p.head = is.readInt();
    if (p.head != HEAD) {
      try
      {
        byte[] headArray = Tool.intToByteArrays(p.head);
        MLog.e(TAG, "readFromStream head is invalid. head = " + p.head + " headArray =" + Arrays.toString(headArray));
        for (int i = 0; i < headArray.length; i++)
        {
          // Logs each header byte as a character to show what arrived instead of the expected
          // head.
          char tmp = (char) headArray[i];
          MLog.e(TAG, ""+tmp);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    } else {
      p.versionID = is.readInt();
      p.sequenceNum = is.readInt();
      p.size = is.readInt();
      p.protocolNum = is.readInt();
      p.setCreatedTime(is.readLong());
      // Checked once all header fields are read; a smaller size would give a negative payload
      // length.
      if (p.size < PACKET_HEAD_LEN)
      {
        MLog.e(TAG, "readFromStream size is invalid. size = " + p.size);
        return null;
      }
      p.data = readPayload(is, p.size - PACKET_HEAD_LEN);

      // Protocol numbers 0 to 11 select a JSON bean class, except 8, which is audio.
      switch (p.protocolNum)
      {
      case 0:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, TcpLoginInfo.class);
        break;
      case 1:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, GroupCreateAndJoin.class);
        break;
      case 2:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, GroupList.class);
        break;
      case 3:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, GroupJoin.class);
        break;
      case 4:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, Data.class);
        break;
      case 5:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, GroupDismiss.class);
        break;
      case 6:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, GroupLeave.class);
        break;
      case 7:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, Ping.class);
        break;
      case 8:
        AudioData audioData = new AudioData();
        // With parseAudio false the raw bytes go into data1 unparsed.
        if(parseAudio){
          audioData.fromByte(p.data, 0, p.data.length);
        }else{
          audioData.data1 = p.data;
        }
        p.payload = audioData;
        break;
      case 9:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data,UDPLogin.class);
        break;
      case 10:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, GroupDetail.class);
        break;
      case 11:
        p.payload = (BeanBase) BeanParserUtil.fromJsonByte(p.data, Logout.class);
        break;
      default:
        MLog.e(TAG, "wrong protocol number = " + p.protocolNum);
        return null;
      }

      return p;
    }
  }

  /**
   * Reads exactly length bytes in chunks of at most 8192, looping because read may return fewer;
   * 20000 bytes needs at least three reads (8192, 8192, 3616). A length of 0 gives an empty array;
   * end of stream first throws EOFException.
   */
  private static byte[] readPayload(DataInputStream is, int length) throws IOException
  {
    byte[] buf = new byte[8192];
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
    int remaining = length;
    while (remaining > 0)
    {
      int n = is.read(buf, 0, Math.min(buf.length, remaining));
      if (n < 0)
      {
        throw new EOFException();
      }
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

}
