/*
 * Holds a measured flag and byte size that ReflectSerialize reads and sets on direct subclasses to
 * cache size prefixes.
 */
package com.selmetix.sky.protocol.reflect;

public class SizeModel {
	
	public boolean a_cal;
	public int b_size;
	
	public boolean getA_cal() {
		return a_cal;
	}
	public int getB_size() {
		return b_size;
	}
	
	public void setA_cal(boolean a_cal) {
		this.a_cal = a_cal;
	}
	public void setB_size(int b_size) {
		this.b_size = b_size;
	}
}
