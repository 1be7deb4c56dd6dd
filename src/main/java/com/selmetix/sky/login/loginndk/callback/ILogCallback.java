/*
 * JNA callback through which native code reports a message with an int level.
 */
package com.selmetix.sky.login.loginndk.callback;

import com.selmetix.init.iface.IData;

import com.sun.jna.Callback;

public interface ILogCallback extends Callback, IData {
    public int log(int level, String message);
}
