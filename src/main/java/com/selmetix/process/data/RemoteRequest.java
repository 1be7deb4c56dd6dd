/*
 * Holds one remote call: a processor name that starts empty, a request id, string parameters and a
 * short serial number taken from SerialGenerator's nextSessionId when the object is created. The
 * constructors fill in the id and the parameters, and the setters can overwrite any field
 * afterwards.
 */
package com.selmetix.process.data;

import com.selmetix.init.iface.IData;

import sky.protocol.codec.SerialGenerator;

import java.util.List;

public class RemoteRequest implements IData {

	private String processorName = "";

	/**
	 * Drawn once for each new instance, whichever constructor runs; setSerialNum replaces it.
	 */
	private short serialNum = SerialGenerator.getInstance().nextSessionId();

	private String requestId;

	private String[] requestParams;

	public RemoteRequest() {
		
	}

	public String getProcessorName() {
		return processorName;
	}

	public String getRequestId() {
		return requestId;
	}

	public String[] getRequestParams() {
		return requestParams;
	}

	public short getSerialNum() {
		return serialNum;
	}

	public void setProcessorName(String processorName) {
		this.processorName = processorName;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setRequestParams(String[] requestParams) {
		this.requestParams = requestParams;
	}

	public void setSerialNum(short serialNum) {
		this.serialNum = serialNum;
	}

	public RemoteRequest(String requestId) {
		this();
		this.requestId = requestId;
	}

	public RemoteRequest(String requestId, String... requestParams) {
		this();
		this.requestId = requestId;
		this.requestParams = requestParams;
	}

	/**
	 * A null list throws NullPointerException; an empty list gives an empty array.
	 */
	public RemoteRequest(String requestId, List<String> list) {
		this();
		this.requestId = requestId;
		this.requestParams = list.toArray(new String[0]);
	}
}
