/*
 * Holds one message as a packet header, a routing header and an optional raw body. Command fields,
 * flags and body length live in the packet header. The builder and reader helpers make and parse
 * body bytes, and getErrInfo reads a short code then a string from an error body. The flag setters
 * OR bits into the algorithm byte, so repeated calls add flags and never clear earlier ones.
 */
package com.selmetix.sky.client;

import java.io.IOException;

public class SkyMessage implements ISkyMessage {
	private PacketHeader header = new PacketHeader();	
	private SkyHeader  skyheader = new SkyHeader();
	private byte[] msgBody = null;
	
	public SkyMessage() {
	}

	@Override
	public byte getAlgorithCode() {		
		return header.getAlgorithCode();
	}

	@Override
	public short getAppClassID() {		
		return header.getCommandClass();
	}

	@Override
	public int getCommandValue() {		
		return header.getCommandValue();
	}

	@Override
	public CommandVersion getCommandVer() {
		// The two zero arguments are overwritten at once by setVerID with the header's single
		// stored version ID.
		CommandVersion ver = new CommandVersion((byte)0,(byte)0);
		ver.setVerID(header.getCmdVersion());
		return ver;
	}

	@Override
	public ErrInfomation getErrInfo() {			
		// Only CommRsp messages are parsed as errors: a short code, then a length-prefixed string.
		// A read failure returns code -9999 with a fixed text instead of throwing; other messages
		// get code 0 and empty text.
		if(isErrMsg()){
			SkyMessageReaderHelper reader = new SkyMessageReaderHelper(getMsgBody());
			try {
				short errcode = reader.readShort();
				String msg = reader.readStr();
				return new ErrInfomation(errcode, msg);
			} catch (IOException e) {				
				return	new ErrInfomation((short)-9999, "从消息中提取错误信息失败");
			}						
		}
		return new ErrInfomation((short)0,"");		
	}

	public PacketHeader getHeader() {
		return header;
	}

	@Override
	public byte[] getMsgBody() {		
		return msgBody;
	}

	@Override
	public SkyHeader getSkyHeader() {
		return skyheader;
	}

	@Override
	public boolean isErrMsg() {		
		return getHeader().getMessageType() == PacketHeader.MessageType.CommRsp;
	}

	@Override
	public void setCommand(short appclass, int command) {
		this.header.setCommandClass(appclass);
		this.header.setCommandValue(command);
	}

	@Override
	public void setCommandVersion(CommandVersion ver) {
		this.header.setCmdVersion(ver.getVerID());
	}

	@Override
	public void setMsgBody(byte[] msgbody) {
		// The length is recorded before the empty check, so an empty array leaves length 0 and a
		// null body; a null argument throws NullPointerException here.
		header.setMessageBodyLen(msgbody.length);
		if(msgbody.length == 0){
			this.msgBody = null;
		} else {
			this.msgBody = msgbody;
		}
	}

	@Override
	public void setNeedDes() {
		byte cur = header.getAlgorithCode();
		// Sets bit 4 (0x10); together with setNeedZip's bit 0 the byte becomes 0x11.
		cur |= 1 << 4;
		header.setAlgorithCode(cur);
	}

	@Override
	public void setNeedZip() {
		byte cur = header.getAlgorithCode();
		cur |= 1 << 0;
		header.setAlgorithCode(cur);
	}

	public void setSkyheader(SkyHeader other) {
		this.skyheader.setSerialNum(other.getSerialNum());
		this.skyheader.setSourceSocketHandle(other.getSourceSocketHandle());
		this.skyheader.setSourceUserId(other.getSourceUserId());
		this.skyheader.setDestSocketHandle(other.getDestSocketHandle());
		this.skyheader.setDestUserId(other.getDestUserId());
		
	}
	
	public void printMsgInfo(StringBuilder sb){
		sb.append(" appclass:");
		sb.append(this.header.getCommandClass());
		sb.append(" msg len is ");
		sb.append(this.header.getMessageBodyLen());
		sb.append("\n");
		sb.append("HEX:");
		short temp;
		int lenth = this.msgBody == null ? 0 : this.msgBody.length;
		for(int i = 0; i < lenth; i++)
		{  
		  temp = this.msgBody[i];
		  // Masking gives the unsigned value, so byte -1 becomes 255 and prints FF, while 10 gives
		  // the single digit a and is padded to 0A.
		  temp = (short) (temp & 0x00FF);	  
		  if (Integer.toHexString(temp).length() < 2)
			  sb.append("0");
		  sb.append(Integer.toHexString(temp).toUpperCase());			 
		}
	}
	
	public void printMsgInfo(){
		StringBuilder sb = new StringBuilder();
		
		printMsgInfo(sb);
		System.out.println(sb.toString());
	}
}
