/*
 * JNA structure passed by reference to the native environment init; the FieldOrder list fixes its
 * native memory layout.
 */
package com.selmetix.sky.client;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"logCallback","getLastDisconnReason"})
public class SkyClientInitParams extends Structure {
	public IOnSkyLogCallback logCallback;
	// Never assigned here, so it stays null unless a caller sets it.
	public Pointer getLastDisconnReason;
	public SkyClientInitParams(){
		super();
	}
	public void setLogCallback(IOnSkyLogCallback callback){
		this.logCallback = callback;
	}
}
