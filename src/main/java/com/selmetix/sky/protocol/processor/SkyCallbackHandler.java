/*
 * Turns a reply into typed objects for a BaseRequestListener. onSkyMessageReceive records the
 * header's serial number and, unless it is -1, unserializes the body. unSerializeBody reads the
 * body through a PacketStream and lets subclasses pre-read it through filterStream. It then builds
 * one object of the subclass's type argument or a list of them, depending on whether the listener
 * is an object listener or a list listener. Transport errors and parse errors both reach the
 * listener as Error values. The listener is cleared after one parse, so each handler delivers at
 * most one result.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.protocol.impl.BaseRequestListListener;
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.interf.SkySerialList;
import com.selmetix.sky.protocol.listener.BaseRequestListener;
import com.selmetix.sky.protocol.model.Error;
import com.selmetix.sky.protocol.model.IntegerToken;
import com.selmetix.sky.protocol.model.util.GenericUtil;
import com.selmetix.sky.protocol.model.util.SkySerialUtil;

import app.net.NetLogger;
import app.sky.listener.SkyErrorListener;
import sky.protocol.codec.PacketStream;

import java.util.ArrayList;
import java.util.List;

public abstract class SkyCallbackHandler<T> extends SkyMessage implements SkyErrorListener {
    public BaseRequestListener mListener;
    public Class<T> mClass;
    /**
     * Passed to SkySerialUtil.serialClass when building a single object; null when the one- or
     * two-argument constructor is used.
     */
    public Class<?> mGenericClass;
    public int serialNum;
    public int serialCode;

    public SkyCallbackHandler(BaseRequestListener listener) {
        // null cannot match the int parameter, so this resolves to the Class constructor and
        // leaves serialCode at 0.
        this(listener, null);
    }

    public SkyCallbackHandler(BaseRequestListener listener, int serialCode) {
        this(listener, serialCode, null);
    }

    public SkyCallbackHandler(BaseRequestListener listener, Class<?> generic) {
        this(listener, 0, generic);
    }

    public SkyCallbackHandler(BaseRequestListener listener, int serialCode, Class<?> generic) {
        this.mListener = listener;
        this.serialCode = serialCode;
        this.mGenericClass = generic;
    }

    /**
     * Runs before parsing so a subclass can consume leading fields from the stream; by default it
     * does nothing.
     */
    public void filterStream(PacketStream readStream){

    }

    /**
     * Resolved once from the subclass's type argument and then cached in mClass.
     */
    private Class<T> getGenericClass() {
        if (mClass == null) {
            mClass = GenericUtil.getSuperClassGenricType(getClass());
        }
        return mClass;
    }

    public BaseRequestListener getListener() {
        return mListener;
    }

    public int getSerialCode() {
        return serialCode;
    }

    @Override
    public void onSkyError(int errorCode, int serialCode) {
        if (mListener == null) {
            return;
        }
        // -9999 means the request timed out, 0x40000001 that the connection was lost
        Error error = Error.ServerError;
        if (errorCode == -9999) {
            error = Error.RequestTimeout;
        } else if (errorCode == 0x40000001) {
            error = Error.NetDisconnected;
        }
        // Every other code falls back to ServerError, and the serial code is wrapped in a new
        // IntegerToken.
        mListener.onError(error, new IntegerToken(serialCode), null, null);
    }

    @Override
    public void onSkyMessageReceive(SkyMessage message) {
        serialNum = message.getSkyHeader().getSerialNum();
        if (message.getSkyHeader().getSerialNum() == -1) {
            return;
        }
        unSerialize(message.getSerializedData(), message.getLength());

    }

    @Override
    public boolean unSerializeBody(byte[] pack, int offset, int length) {
        PacketStream readStream = new PacketStream(pack, offset, length, false);
        filterStream(readStream);
        try {
            Class<T> clss = getGenericClass();
            if (mListener instanceof BaseRequestObjectListener) {
                BaseRequestObjectListener objectListener = (BaseRequestObjectListener) mListener;
                Object serial = SkySerialUtil.newInstance(clss);
                // A SkySerialList instance is filled in place, so the return value is not needed;
                // other types use the object serialClass returns.
                if (serial instanceof SkySerialList) {
                    SkySerialUtil.serialClass(serial, readStream, mGenericClass,serialCode);
                } else {
                    serial = SkySerialUtil.serialClass(serial, readStream, mGenericClass,serialCode);
                }
                objectListener.render((T) serial);
            } else if (mListener instanceof BaseRequestListListener) {
                ArrayList<T> list = new ArrayList<T>();
                ((BaseRequestListListener) mListener).render((List<T>) SkySerialUtil.serialClass(list, readStream, clss,serialCode));
            }
        } catch (Throwable error) {
            error.printStackTrace();
            NetLogger.INSTANCE.recordEntry(String.valueOf(getCommand()), "error", "unSerializeBody >>> " + toCommandString());
            // ParseError is reported without a serial token.
            mListener.onError(Error.ParseError, null, null, null);
        } finally {
            readStream.close();
            // Once cleared, a second parse matches neither listener branch and onSkyError returns
            // early.
            mListener = null;
        }
        // Returns true even when parsing failed.
        return true;
    }
}
