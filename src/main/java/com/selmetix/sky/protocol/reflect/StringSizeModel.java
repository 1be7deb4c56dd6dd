package com.selmetix.sky.protocol.reflect;

// 标记类型：序列化时写入其后一个属性的大小
public class StringSizeModel {
}
