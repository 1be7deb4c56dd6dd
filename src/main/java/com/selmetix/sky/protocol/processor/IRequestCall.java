package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.api.data.SkyMessage;

import java.util.ArrayList;

public interface IRequestCall<T> {
    /**
     * Call.
     *
     * @param result the result
     */
    public void call(T result);

    /**
     * Call.
     *
     * @param result the result
     */
    public void call2(T result, int serialNum);

    /**
     * Call.
     *
     * @param result the result
     */
    public void call(ArrayList<T> result);

    /**
     * Call.
     *
     * @param result the result
     */
    public void call2(ArrayList<T> result, int serialNum);

    /**
     * Call.
     *
     * @param errorcode
     */
    public void error(int erroType, int errorcode);

    /**
     * onReceive
     */
    public boolean onReceive(SkyMessage skyMsg, int size, boolean compressFlag);


}
