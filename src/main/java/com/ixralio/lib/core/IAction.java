package com.ixralio.lib.core;

/**
 * 添加事件接口
 */

public interface IAction<T> {
    /**
     * 进行某种事件
     *
     * @param data 传输的参数
     */
    void doAction(T data);
}
