/*
 * Mutable header for a packet: message kind, command class and value, body length, command version
 * and algorithm code, with a plain getter and setter for each. No setter validates or derives
 * anything. A new header is a Request with every number zero. The nested enum gives each kind a
 * fixed number for the wire.
 */
package com.selmetix.sky.client;

public class PacketHeader {

    public enum MessageType{
    		
    	Request(1),
    	Answer(2),
    	CommRsp(3);

    /**
     * getValue returns this fixed number rather than ordinal(), so reordering constants keeps
     * Request at 1, Answer at 2 and CommRsp at 3.
     */
    private final int id;
    		
    MessageType(int id){
    	this.id=id;
     }

    public int getValue(){
    	return this.id;
    }
    	
   }
    private MessageType messageType=MessageType.Request;
    private short commandClass;
    private int commandValue;
    /**
     * Not computed from any body; whoever builds the header must set it.
     */
    private int messageBodyLen; 
	private byte cmdVersion=0;
	private byte algorithCode=0;
	 
 
	public byte getAlgorithCode() {
		return algorithCode;
	}

	public byte getCmdVersion() {
		return cmdVersion;
	}

	public short getCommandClass() {
		return commandClass;
	}

	public int getCommandValue() {
		return commandValue;
	}

	public int getMessageBodyLen() {
		return messageBodyLen;
	}
	
	public MessageType getMessageType() {
		return messageType;
	}

	public void setAlgorithCode(byte algorithCode) {
		this.algorithCode = algorithCode;
	}

	public void setCmdVersion(byte cmdVersion) {
		this.cmdVersion = cmdVersion;
	}

	public void setCommandClass(short commandClass) {
		this.commandClass = commandClass;
	}

	public void setCommandValue(int commandValue) {
		this.commandValue = commandValue;
	}

	public void setMessageBodyLen(int messageBodyLen) {
		this.messageBodyLen = messageBodyLen;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}
}
