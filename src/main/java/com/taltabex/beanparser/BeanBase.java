/*
 * Base type for payloads that render themselves as bytes for sending.
 */
package com.taltabex.beanparser;

public abstract class BeanBase
{
  public abstract byte[] getByte();

}
