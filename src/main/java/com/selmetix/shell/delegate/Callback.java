/*
 * Single-method callback that hands one result of type T back to its caller.
 */
package com.selmetix.shell.delegate;

public interface Callback<T> {

    void callback(T param);
}
