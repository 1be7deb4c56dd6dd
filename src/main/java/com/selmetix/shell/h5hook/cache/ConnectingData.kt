/*
 * Holds a lock, an enabled flag and a mutable value together.
 */
package com.selmetix.shell.h5hook.cache

data class ConnectingData<A, B, C>(val lock: A, var enable: B, var value: C)
