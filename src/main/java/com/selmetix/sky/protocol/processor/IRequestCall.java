package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.api.data.SkyMessage;

import java.util.ArrayList;

/**
 * Every method is a no-op by default. The call2 forms drop serialNum and forward to call, and
 * onReceive returns false.
 */
public interface IRequestCall<T> {
    /**
     * Call.
     *
     * @param result the result
     */
    default void call(T result) {
    }

    /**
     * Call.
     *
     * @param result the result
     */
    default void call2(T result, int serialNum) {
        call(result);
    }

    /**
     * Call.
     *
     * @param result the result
     */
    default void call(ArrayList<T> result) {
    }

    /**
     * Call.
     *
     * @param result the result
     */
    default void call2(ArrayList<T> result, int serialNum) {
        call(result);
    }

    /**
     * Call.
     *
     * @param errorcode
     */
    default void error(int erroType, int errorcode) {
    }

    /**
     * onReceive
     */
    default boolean onReceive(SkyMessage skyMsg, int size, boolean compressFlag) {
        return false;
    }


}
