/*
 * Converts beans to and from JSON through one shared Gson instance. fromJsonByte decodes the bytes
 * as UTF-8 before parsing, and both readers return Object, so callers cast to the type they asked
 * for.
 */
package com.taltabex.beanparser;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * JSON form of the beans (Gson).
 */
public class BeanParserUtil {
  private static final Gson gson = new Gson();

  public static String toJson(Object bean) {
    return gson.toJson(bean);
  }

  public static Object fromJson(String json, Class<?> type) {
    return gson.fromJson(json, type);
  }

  public static Object fromJsonByte(byte[] json, Class<?> type) {
    return fromJson(new String(json, StandardCharsets.UTF_8), type);
  }
}
