/*
 * Reports an outcome: onSuccess carries a value of type T, onError a message string.
 */
package com.norvador.aduio.service.core.connect;

public interface Callback<T> {
    void onSuccess(T t);

    void onError(String error);
}
