/*
 * Implements ICosmosRequest by returning 0 without reading the request or writing to the response
 * pointer, responseLength or extra.
 */
package com.selmetix.sky.login.loginndk.impl;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.selmetix.sky.login.loginndk.callback.ICosmosRequest;

public class CosmosRequestImpl implements ICosmosRequest
{
    @Override
    public int sendMessage(short appClass, int commandId, Pointer request, long length, Pointer response, LongByReference responseLength, IntByReference extra) {
        return 0;
    }

}
