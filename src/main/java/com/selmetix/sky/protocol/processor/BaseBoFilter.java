/*
 * Collects request objects and writes them as a packet body. addRequestData fills mList;
 * serializeBody joins the mock keys of its SkySerialList items, serializes the whole list through
 * SkySerialUtil and sets the packet body and size.
 */
package com.selmetix.sky.protocol.processor;

import com.selmetix.sky.protocol.interf.SkySerialList;
import com.selmetix.sky.protocol.model.util.SkySerialUtil;

import sky.protocol.codec.PacketStream;
import sky.codec.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseBoFilter implements SerializeFilter{
	private List<Object> mList = new ArrayList<Object>();
	
	public void addRequestData(Object... data) {
		if (data == null) return;
		// A single ArrayList argument is flattened into its elements; any other argument list is
		// added element by element as given.
		if (data.length == 1 && data[0] instanceof ArrayList ) {
			mList.addAll((ArrayList<?>)data[0]);
		} else {
			Collections.addAll(mList, data);
		}		
	}

	@Override
	public boolean serializeBody(Packet mPacket) {
		StringBuilder mockKey=new StringBuilder();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof SkySerialList) {
				mockKey.append(((SkySerialList)(mList.get(i))).getMockKey());
			}
		}
		mPacket.mockKey = mockKey.toString();
		
		PacketStream ps = new PacketStream();
		try {
			SkySerialUtil.writeStreamData(ps, mList, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// On a serialization failure the mock key is already set but body and size are left
			// untouched.
			return false;
		}
		byte[] mBody = ps.toByteArray();
		mPacket.body = mBody;
		if (mBody == null) mPacket.bodysize = 0;
		else  mPacket.bodysize = mBody.length;
		
		ps.close();
		return true;
	}
}
