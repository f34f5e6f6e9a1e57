/*
 * Payload base that serializes the subclass's fields to JSON through BeanParserUtil and encodes
 * the text as UTF-8.
 */
package com.taltabex.beanparser;

import java.nio.charset.Charset;

public class BlockBeanBase extends BeanBase
{
  @Override
  public byte[] getByte()
  {
    return BeanParserUtil.toJson(this).getBytes(Charset.forName("UTF-8"));
  }

  /**
   * Returns the number of bytes copied; buf must have that many bytes free after offset, or
   * arraycopy throws.
   */
  public int getByte(byte[] buf, int offset)
  {
    byte[] array = BeanParserUtil.toJson(this).getBytes(Charset.forName("UTF-8"));
    System.arraycopy(array, 0, buf, offset, array.length);
    return array.length;
  }
}
