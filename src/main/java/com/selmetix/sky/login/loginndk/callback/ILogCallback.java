package com.selmetix.sky.login.loginndk.callback;

import base.data.IData;

import com.sun.jna.Callback;

public interface ILogCallback extends Callback, IData {
    public int log(int level, String message);
}
