/*
 * Holds one cached response as raw body bytes, a timestamp that starts at zero and response header
 * pairs, stored by fastjson under the keys given.
 */
package com.selmetix.shell.h5hook.cache;

import com.alibaba.fastjson.annotation.JSONField;
import com.selmetix.init.iface.IData;

import java.util.HashMap;

public class RequestCacheObject implements IData {
    @JSONField(name = "bytes")
    public byte[] bytes;

    @JSONField(name = "timestamp")
    public long timestamp = 0;

    // response header;
    @JSONField(name = "headers")
    public HashMap<String,String> headers;
}
