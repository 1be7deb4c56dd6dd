/*
 * Builds and sends one request whose body is filled by a pluggable SerializeFilter. Callers chain
 * setters such as setCommandId, setRequestData and setListener, then call postRequest,
 * postRequestBeforeLogin, sendRequest or sendRequestAndGetList. setListener installs a proxy as
 * receive. On a reply the proxy lets the IRequestCall take the raw message or hands the bytes to
 * mParser. On an error it re-posts while resend attempts remain. Results and errors reach the
 * IRequestCall on the UI thread when mOnMainThread is set.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.protocol.model.util.GenericUtil;

import app.net.ServerNameHolder;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyMessageListener;
import app.util.ThreadHelper;
import sky.codec.Packet;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public abstract class RequestBundle<T> extends Packet {

    public enum Type {
        BASEBO,
        STREAM
    }

    /**
     * setRequestData writes into whichever filter is current, so setFilterType must come before
     * any data or the data is left in the replaced filter.
     */
    public SerializeFilter mFilter = new BaseBoFilter();
    /**
     * An empty anonymous subclass so the abstract SkyMessageBody can be used as is; setParser
     * replaces it.
     */
    public SkyMessageBody<T> mParser = new SkyMessageBody<T>() {
    };
    public boolean isChangeCmd = false;
    public int cmdVersion = 0;
    /**
     * Default of 10 * 1000, passed unchanged to every send call.
     */
    public int outTime = 10 * 1000;

    public IRequestCall<T> mReference;
    public boolean isListResponse = false;
    public Class responseClass;
    public boolean mOnMainThread = false;
    public long sendTime = 0;

    public boolean isResend = false;
    public int resendCount = 0;
    /**
     * Stays -1 until a send returns a code; postRequest treats any negative value as failure.
     */
    public int serialCode = -1;

    public RequestBundle() {

    }

    public RequestBundle(SerializeFilter filter) {
        this.mFilter = filter;
    }

    /**
     * Reads the type argument of the listener's first implemented interface; the cast to
     * ParameterizedType holds only when the listener class itself implements a parameterized
     * interface such as IRequestCall<Foo>.
     */
    public Class<T> getGenericClass(IRequestCall<T> request) {
        java.lang.reflect.Type type = request.getClass().getGenericInterfaces()[0];
        ParameterizedType parameterizedType = (ParameterizedType) type;
        return (Class) parameterizedType.getActualTypeArguments()[0];
    }

    public SkyMessageListener getProxyListener() {
        return new SkyErrorListener() {
            @Override
            public void onSkyError(int errorCode, int serialCode) {
                // retry while resend attempts remain, otherwise report the error
                if(isResend && resendCount > 0){
                    resendCount -- ;
                    // Re-posting serializes the body again and stores the new serial code, which
                    // later callbacks of this proxy use.
                    RequestBundle.this.serialCode = RequestBundle.this.postRequest();
                }else {
                    RequestBundle.this.onError(errorCode,serialCode);
                }
            }

            @Override
            public void onSkyMessageReceive(SkyMessage message) {
                if (mReference == null) {
                    return;
                }
                // A true return means the listener consumed the raw message, so parsing is
                // skipped.
                if (mReference.onReceive(message, serialCode, isListResponse)) {
                    return;
                }
                if (RequestBundle.this.mParser == null) {
                    return;
                }
                // An explicit responseClass takes precedence; otherwise the type comes from the
                // listener's generic interface.
                if (responseClass != null) {
                    RequestBundle.this.mParser.prepare(mReference, responseClass, serialCode,
                            isListResponse, mOnMainThread);
                } else {
                    Class clazz = getGenericClass(mReference);
                    RequestBundle.this.mParser.prepare(mReference, clazz, serialCode, isListResponse, mOnMainThread);
                }
                RequestBundle.this.mParser.unSerialize(message.getSerializedData(), message.getLength());
            }
        };
    }

    public RequestBundle<T> isListResponse(boolean is) {
        this.isListResponse = is;
        return this;
    }

    private void notifyError(int errorCode,int serialCode){
        if(mReference != null){
            mReference.error(errorCode,serialCode);
        }
    }

    public void onError(int errorCode,int serialCode){
        Runnable runnable = () -> notifyError(errorCode,serialCode);
        if (mOnMainThread) {
            ThreadHelper.runOnUi(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Works only after setListener, whose proxy is the SkyErrorListener this cast expects.
     */
    public void onSkyError(int errorCode,int serialCode){
        if(receive == null){
            return;
        }
        ((SkyErrorListener) receive).onSkyError(errorCode, serialCode);
    }

    public void onSkyMessageReceive(SkyMessage message){
        if(receive == null){
            return;
        }
        receive.onSkyMessageReceive(message);
    }

    /**
     * Sends only when the filter succeeds. If serialization fails, serialCode keeps its earlier
     * value, so a first attempt returns -1 and reports error -1 through onError.
     */
    public int postRequest() {
        if (serializeBody()) {
            this.serialCode = SkyProcessor.getInstance().sendInternal(RequestBundle.this, isChangeCmd, cmdVersion, outTime);
        }
        if(this.serialCode < 0){
            onError(-1,this.serialCode);
        }
        return this.serialCode;
    }

    /**
     * Unlike postRequest, a negative code raises no error callback; the caller must check the
     * returned value.
     */
    public int postRequestBeforeLogin() {
        if (serializeBody()) {
            this.serialCode = SkyProcessor.getInstance().sendAdaptive(RequestBundle.this, outTime);
        }
        return this.serialCode;
    }

    public RequestBundle<T> resend(int resendCount){
        this.isResend = true;
        this.resendCount = resendCount;
        return this;
    }

    /**
     * Builds the reply message directly instead of waiting for a listener, and parses it with no
     * callback, so only the stored result is used. With isListResponse set, this returns null and
     * sendRequestAndGetList is the matching call.
     */
    public T sendRequest() {
        T obj = null;
        if (serializeBody()) {
            SkyMessage skyMessage = SkyProcessor.getInstance().buildRequestMessage(RequestBundle.this, outTime);
            if (mParser == null || skyMessage == null) {
                return null;
            }
            // This getGenericClass() reads the type argument of this bundle's concrete subclass,
            // so the subclass must declare one.
            this.mParser.prepare(null, getGenericClass(), serialCode, isListResponse, false);
            this.mParser.unSerialize(skyMessage.getSerializedData(), skyMessage.getLength());
            if (!isListResponse) {
                obj = mParser.getResult();
            }
        }
        return obj;
    }

    public ArrayList<T> sendRequestAndGetList() {
        if (serializeBody()) {
            SkyMessage skyMessage = SkyProcessor.getInstance().buildRequestMessage(RequestBundle.this, outTime);
            if (mParser == null || skyMessage == null) {
                return null;
            }
            mParser.prepare(null, getGenericClass(), serialCode, isListResponse, false);
            mParser.unSerialize(skyMessage.getSerializedData(), skyMessage.getLength());
            if (isListResponse) {
                return mParser.getResultList();
            }
        }
        return null;
    }

    public boolean serializeBody() {
        return this.mFilter.serializeBody(RequestBundle.this);
    }

    public RequestBundle<T> setAppClass(int appClass) {
        this.appClass = appClass;
        return this;
    }

    public RequestBundle<T> setCmdVersion(int version) {
        this.cmdVersion = version;
        // Setting any version also turns on the command change flag that sendInternal receives.
        this.isChangeCmd = true;
        return this;
    }

    public RequestBundle<T> setCommandId(int commandId) {
        this.commandId = commandId;
        return this;
    }

    public RequestBundle<T> setFilterType(Type type) {
        if (type == Type.STREAM) {
            this.mFilter = new StreamFilter();
        } else {
            this.mFilter = new BaseBoFilter();
        }
        return this;
    }

    public RequestBundle<T> setIsImMessage(boolean isImMessage) {
        // Only true changes state; false leaves an earlier setCmdVersion in place.
        if (isImMessage) {
            this.isChangeCmd = true;
            this.cmdVersion = 18;
        }
        return this;
    }

    public RequestBundle<T> setListener(IRequestCall<T> listener) {
        this.mReference = listener;
        // The proxy reads this bundle's fields when a reply arrives, so later changes to mParser,
        // responseClass or mOnMainThread still take effect.
        this.receive = getProxyListener();
        return RequestBundle.this;
    }

    public RequestBundle<T> setOnMainThread(boolean onMain) {
        this.mOnMainThread = onMain;
        return RequestBundle.this;
    }

    public RequestBundle<T> setOutTime(int time) {
        this.outTime = time;
        return RequestBundle.this;
    }

    public RequestBundle<T> setParser(SkyMessageBody<T> parser) {
        this.mParser = parser;
        return RequestBundle.this;
    }

    public RequestBundle<T> setRequestData(Object... data) {
        this.mFilter.addRequestData(data);
        return RequestBundle.this;
    }

    public RequestBundle<T> setSkyLog(ServerNameHolder holder) {
        this.skylog = holder;
        return this;
    }

    public Class<T> getGenericClass() {
        return GenericUtil.getSuperClassGenricType(getClass());

    }
}
