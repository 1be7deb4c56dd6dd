/*
 * Adapts a java.util.Enumeration to the package's Enumeration interface by forwarding both calls.
 */
package com.selmetix.sky.utils;

public class Enumerate implements Enumeration {
	private java.util.Enumeration impl;

	public Enumerate(java.util.Enumeration impl) {
		this.impl = impl;
	}

	@Override
	public boolean hasMoreElements() {

		return this.impl.hasMoreElements();
	}

	@Override
	public Object nextElement() {
		return this.impl.nextElement();
	}

}
