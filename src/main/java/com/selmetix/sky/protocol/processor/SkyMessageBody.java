/*
 * Parses a reply body for one prepared request. prepare stores the callback, target class, serial
 * code, list flag and thread choice. unSerializeBody then decodes either a single tClass object or
 * an ArrayList of them and passes it to the IRequestCall. Delivery runs on the UI thread when
 * onMainThread is set, otherwise inline. Results also stay in fields, so synchronous callers read
 * getResult or getResultList once unSerialize returns.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.protocol.interf.SkySerialList;
import com.selmetix.sky.protocol.model.util.SkySerialUtil;

import app.net.NetLogger;
import app.util.ThreadHelper;
import sky.protocol.codec.PacketStream;

import java.util.ArrayList;

public abstract class SkyMessageBody<T> extends SkyMessage {

    private IRequestCall<T> mRequestCall;
    private Class<T> tClass;
    private int serialCode;
    private T resultObj;
    private boolean onMainThread;
    private ArrayList<T> resultObjList;
    private boolean isListResponse;

    private void notifyListResult(){
        if(mRequestCall != null ){
            mRequestCall.call2(resultObjList,serialCode);
        }
    }

    private void notifyResult(){
        if(mRequestCall != null ){
            mRequestCall.call2(resultObj,serialCode);
        }
    }

    private void notifyFailure(){
        if(mRequestCall != null ){
            mRequestCall.error(-1,serialCode);
        }
    }

    private void postTask(Runnable run){
        if(onMainThread){
            ThreadHelper.runOnUi(run);
        }else{
            run.run();
        }
    }

    public T getResult() {
        return resultObj;
    }

    public ArrayList<T> getResultList() {
        return this.resultObjList;
    }

    /**
     * Overwrites the state of any earlier reply, so it has to run before each unSerialize.
     */
    public void prepare(IRequestCall<T> callBack, Class<T> tClass, int serial, boolean isListResponse, boolean onMainThread) {
        this.mRequestCall = callBack;
        this.tClass = tClass;
        this.serialCode = serial;
        this.onMainThread = onMainThread;
        this.isListResponse = isListResponse;
    }

    @Override
    public boolean unSerializeBody(byte[] pack, int offset, int length) {
        PacketStream readStream = new PacketStream(pack, offset, length, false);
        try {
            if (isListResponse) {
                // serialClass receives 0 here, not the stored serialCode, which only reaches the
                // callback.
                resultObjList = (ArrayList<T>) SkySerialUtil.serialClass(new ArrayList<T>(), readStream, tClass, 0);
                postTask(() -> notifyListResult());
            } else {
                Object serial = SkySerialUtil.newInstance(tClass);
                // A SkySerialList is filled in place; any other type is replaced by the object
                // serialClass returns.
                if (serial instanceof SkySerialList) {
                    SkySerialUtil.serialClass(serial, readStream, tClass, 0);
                } else {
                    serial = SkySerialUtil.serialClass(serial, readStream, tClass, 0);
                }
                this.resultObj = (T) serial;
                postTask(() -> notifyResult());
            }
        } catch (Throwable error) {
            NetLogger.INSTANCE.recordEntry(String.valueOf(getCommand()), "error", "unSerializeBody >>> " + toCommandString());
            error.printStackTrace();
            // Any failure, including creating the tClass instance, reaches the callback as error
            // code -1.
            postTask(() -> notifyFailure());
        } finally {
            readStream.close();
        }
        // Returns false whatever the outcome.
        return false;
    }
}
