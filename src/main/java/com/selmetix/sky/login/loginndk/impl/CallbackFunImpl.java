/*
 * Implements ICallbackFun with an empty body, so both strings passed in are discarded.
 */
package com.selmetix.sky.login.loginndk.impl;

import com.selmetix.sky.login.loginndk.callback.ICallbackFun;

public class CallbackFunImpl implements ICallbackFun
{
    @Override
    public void callback(String string1, String string2) {
    }
}
