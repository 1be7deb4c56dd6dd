package com.selmetix.sky.protocol.interf;

/**
 * 业务接口的标记，由 InterfaceFactory 代理到 BaseBo 的实现。
 */
public interface IBaseBo {
}
