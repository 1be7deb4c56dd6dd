/*
 * JNA callback type that native code can call with two strings.
 */
package com.selmetix.sky.login.loginndk.callback;

import com.selmetix.init.iface.IData;

import com.sun.jna.Callback;

public interface ICallbackFun extends Callback, IData {
    public void callback(String string1, String string2);
}
