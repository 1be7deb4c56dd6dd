/*
 * Keeps only the first request argument and, when the body is needed, writes it into the packet
 * with a new ReflectSerialize.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.protocol.reflect.ReflectSerialize;

import sky.codec.Packet;

public class ReflectFilter implements SerializeFilter{

    public Object mArg;

    @Override
    public void addRequestData(Object... params) {
        if(params == null || params.length < 1){
            return;
        }
        // Any later arguments are ignored; a null or empty call keeps the previous value.
        mArg = params[0];
    }

    @Override
    public boolean serializeBody(Packet pack) {
        ReflectSerialize reflectSerialize = new ReflectSerialize();
        return reflectSerialize.Serialize(mArg,pack);
    }
}
