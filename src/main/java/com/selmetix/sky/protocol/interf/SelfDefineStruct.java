package com.selmetix.sky.protocol.interf;

/**
 * 标记：读写时没有前置的"非空"标志字节的结构。
 */
public interface SelfDefineStruct {
}
