/*
 * Single-method action taking one argument of type T and returning nothing, so it can be a lambda
 * target.
 */
package com.norvador.aduio.service.core.connect;

public interface IAction<T> {
    void doAction(T t);
}
