/*
 * Pairs a server name with an address, reachable through the public fields or through the prefixed
 * getters and setters; the no-argument constructor leaves both null.
 */
package com.selmetix.sky.data;

import com.selmetix.init.iface.IData;

public class ServerNode implements IData {

	public String getA_servername() {		
		return serverName;
	}

	public String getB_serveraddress() {		
		return serverAddress;
	}

	public void setA_servername(String name) {
		this.serverName = name;
		
	}

	public void setB_serveraddress(String address) {
		this.serverAddress = address;
		
	}

	public ServerNode(){		
	}
	public ServerNode(String servername,String serveraddress){
		this.serverName = servername;
		this.serverAddress  = serveraddress;
	}
	
	public String serverName;
	public String serverAddress;
	
}
