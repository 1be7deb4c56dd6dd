package com.selmetix.sky.protocol.reflect;

/**
 * 自定义类的基类标记
 * 读取时先从数据流读取一个存在标志，为 0 时不创建对象
 * */
public class CustomClassModel {
	
	
	

}
