package com.selmetix.sky.protocol.model.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 请求参数列表
 */
public class CommonUtil {

    /** 按顺序组成请求参数列表（SkySerialUtil.writeStreamData 依次写入） */
    public static List<Object> add(Object... params) {
        List<Object> list = new ArrayList<Object>();
        Collections.addAll(list, params);
        return list;
    }
}
