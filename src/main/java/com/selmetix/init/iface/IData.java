package com.selmetix.init.iface;

/**
 * 用来标识数据类
 */
public interface IData {


}
