/*
 * Holds six string constants. As interface fields they are implicitly public static final and
 * usable anywhere without an instance.
 */
package com.ixralio.lib.core;

/**
 * 配置类
 */

public interface Config {
    String INTENT_INT = "INTENT_INT";
    String INTENT_STRING = "INTENT_STRING";
    String INTENT_BOOLEAN = "INTENT_BOOLEAN";
    String INTENT_OBJ = "intent_obj";
    String INTENT_CONSTANT = "intent_constant";
    String INTENT_TITLE = "intent_title";
}
