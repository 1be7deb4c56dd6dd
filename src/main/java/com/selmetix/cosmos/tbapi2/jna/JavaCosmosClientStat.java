/*
 * Statistics structure laid out for the native library and filled by it. toJavaStat copies the
 * nine counters and the three native strings into a CosmosClientStat. It then frees each native
 * string and zeroes its pointer, so it may be called only once per filled structure; a second call
 * would read through zero pointers.
 */
package com.selmetix.cosmos.tbapi2.jna;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.selmetix.cosmos.tbapi2.CosmosClientStat;

@Structure.FieldOrder({"recv_byte","recv_pack","send_byte","send_pack","active_subs","pause_subs","querys","c_subs","m_subs","as_addr","con_time","svc_info"})
public class JavaCosmosClientStat extends Structure{

	public static class ByValue extends JavaCosmosClientStat implements Structure.ByValue{}
	
	public int recv_byte;
	
	public int recv_pack;
	
	public int send_byte;
	
	public int send_pack;
	
	public int active_subs;
	
	public int pause_subs;
	
	public int querys;
	
	public int c_subs;
	
	public int m_subs;
	
	public Pointer as_addr;
	
	public Pointer con_time;
	
	public Pointer svc_info;
	
	public CosmosClientStat toJavaStat(){
		CosmosClientStat cstat=new CosmosClientStat();
		cstat.recv_byte=this.recv_byte;
		cstat.recv_pack=this.recv_pack;
		cstat.send_byte=this.send_byte;
		cstat.send_pack=this.send_pack;
		cstat.active_subs=this.active_subs;
		cstat.pause_subs=this.pause_subs;
		cstat.querys=this.querys;
		cstat.c_subs=this.c_subs;
		cstat.m_subs=this.m_subs;
		// getString(0) reads up to the terminating NUL and decodes with JNA's default string
		// encoding.
		cstat.as_addr=new String(this.as_addr.getString(0));
		// Releases the native string buffer with the C free routine once its contents have been
		// copied into Java.
		Native.free(Pointer.nativeValue(this.as_addr));
		// Clears the pointer so the structure no longer refers to freed memory.
		Pointer.nativeValue(this.as_addr, 0);
		cstat.con_time=new String(this.con_time.getString(0));
		Native.free(Pointer.nativeValue(this.con_time));
		Pointer.nativeValue(this.con_time, 0);
		cstat.svc_info=new String(this.svc_info.getString(0));
		Native.free(Pointer.nativeValue(this.svc_info));
		Pointer.nativeValue(this.svc_info, 0);
		
		return cstat;
	}
	
}
