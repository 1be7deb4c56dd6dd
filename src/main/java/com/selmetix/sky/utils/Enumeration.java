/*
 * A non-generic iteration contract whose elements come back as Object.
 */
package com.selmetix.sky.utils;

public interface Enumeration {

	public boolean hasMoreElements();


	public Object nextElement();
}
