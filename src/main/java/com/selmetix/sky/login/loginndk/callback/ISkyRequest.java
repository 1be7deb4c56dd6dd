/*
 * Native request callback shaped like ICosmosRequest, but with an int timeout last; SkyRequestImpl
 * fills in the response buffer and its length.
 */
package com.selmetix.sky.login.loginndk.callback;

import com.selmetix.init.iface.IData;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

public interface ISkyRequest extends Callback, IData {
    public int sendMessage(short appClass, int commandId, Pointer request, long length, Pointer response, LongByReference responseLength, int timeout);
}
