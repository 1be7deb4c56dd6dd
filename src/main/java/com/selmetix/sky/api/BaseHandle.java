package com.selmetix.sky.api;

import com.selmetix.init.iface.IData;

/**
 * 数据基础类
 */
public class BaseHandle implements IData {
}
