/*
 * Sends get-user-data and save-user-data requests for the current user and turns each reply into a
 * listener callback. Each static request method checks the environment, the user and the
 * connection, then builds a Packet with class 1007 and a command id. It serializes a request
 * object into that packet by reflection and registers a new MyAccount as the packet's receiver. On
 * a reply, onSkyMessageReceive resets the shared CallbackData, decodes the body into a copy of the
 * model object, and hands the result to the listener. Errors reach the listener only when it is a
 * SkyResultListener.
 */
package com.selmetix.sky.business;

import com.selmetix.log.log2.WLog2;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.protocol.response.CommonResponseMessage;
import com.selmetix.sky.business.requestMod.SkyGetUserData;
import com.selmetix.sky.business.requestMod.SkySaveUserData;
import com.selmetix.sky.business.responseMod.SkyGetUserDataModel;
import com.selmetix.sky.business.responseMod.SkySaveUserDataModel;
import com.selmetix.sky.protocol.reflect.ReflectController;
import com.selmetix.sky.protocol.reflect.ReflectSerialize;

import app.core.init.AppContextHolder;
import app.net.ServerNameHolder;
import sky.codec.CallbackData;
import sky.codec.Packet;
import app.sky.listener.SkyDataListener;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyResultListener;
import sky.protocol.codec.PacketStream;
import app.util.JsonUtil;
import app.core.util.env.AppEnvUtils;

import java.util.ArrayList;

public class MyAccount extends CommonResponseMessage implements SkyErrorListener {

	/**
	 * Filled on each reply and passed to the listener. Its serialNum stays -1 when no body was
	 * decoded.
	 */
	private final CallbackData skyResData;
	private final SkyDataListener receiver;
	/**
	 * Template passed to ReflectController.copy; its type decides the shape of the decoded reply
	 * object.
	 */
	private final Object modelObj;
	/**
	 * Hold the value the request methods return to the caller. They stay -1 unless sendDefault is
	 * reached.
	 */
	private int GetUserDataSerialNum = 0;
	private int SaveUserDataSerialNum = 0;
	public static final int BASE_SECTOR_CMD = 1007;

	public static final int CMD_GET_USERDDATA = 1496;
	public static final int CMD_SAVE_USERDDATA = 1497;

	public MyAccount(Object modelObj, SkyDataListener l) {
		this.modelObj = modelObj;
		this.receiver = l;
		this.skyResData = new CallbackData();
		this.skyResData.data = new ArrayList<>();
		this.skyResData.serialNum = -1;
	}

	/**
	 * Runs before each reply so entries from an earlier reply are not delivered again.
	 */
	private void ClearResponse()
	{
		skyResData.serialNum = -1;
		if (skyResData.data.size() > 0)
			skyResData.data.clear();
	}

	public static int GetUserId()
	{
		return SkyProcessor.getInstance().getUserId();
	}

	public static boolean IsConn(){
		return SkyProcessor.getInstance().checkAndConnect();
	}

	// 获取云端用户数据
	public static int GetUserDataRequest(String dataKey, ServerNameHolder skylog, SkyDataListener listener) {
		// Return codes: -2 when the environment is not ready, 0 when there is no user id, key or
		// listener, and -1 when not connected. Otherwise the result is sendDefault's serial
		// number, or -1 if serialization fails or throws.
		if (!AppEnvUtils.isEnvReady()) return -2;
		if (GetUserId() == 0 || dataKey == null || listener == null) return 0;

		if (!IsConn()) return -1;

		SkyGetUserDataModel skyGetUserData = new SkyGetUserDataModel();
		Packet sendpackage = new Packet();
		// This instance becomes the packet's receiver, so the reply to this request comes back
		// through its handlers to the given listener.
		MyAccount skyGetNewsList = new MyAccount(skyGetUserData, listener);
		sendpackage.appClass = BASE_SECTOR_CMD;
		sendpackage.commandId = CMD_GET_USERDDATA;
		sendpackage.bodysize = 0;
		sendpackage.body = null;
		sendpackage.receive = skyGetNewsList;
		sendpackage.skylog = skylog;

		// Preset so that a false result from Serialize, or an exception, makes the method return
		// -1.
		skyGetNewsList.GetUserDataSerialNum = -1;
		try {
			SkyGetUserData getUserData = new SkyGetUserData();
			getUserData.a_userid = GetUserId();
			getUserData.b_dataKey = dataKey;

			ReflectSerialize ss = new ReflectSerialize();
			if (ss.Serialize(getUserData, sendpackage)) {
				skyGetNewsList.GetUserDataSerialNum = SkyProcessor.getInstance()
						.sendDefault(sendpackage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return skyGetNewsList.GetUserDataSerialNum;
	}

	// 保存云端用户数据
	public static int SaveUserDataRequest(String dataKey,byte[] newdata, ServerNameHolder skylog, SkyDataListener listener) {
		// Same checks and return codes as GetUserDataRequest. newdata is not checked and is sent
		// as given.
		if (!AppEnvUtils.isEnvReady()) return -2;
		if (GetUserId() == 0 || dataKey == null || listener == null) return 0;

		if (!IsConn()) return -1;

		SkySaveUserDataModel skySaveUserData  = new SkySaveUserDataModel ();
		Packet sendpackage = new Packet();
		MyAccount skySaveUserDataRequest = new MyAccount(skySaveUserData, listener);
		sendpackage.appClass = BASE_SECTOR_CMD;
		sendpackage.commandId = CMD_SAVE_USERDDATA;
		sendpackage.bodysize = 0;
		sendpackage.body = null;
		sendpackage.receive = skySaveUserDataRequest;
		sendpackage.skylog = skylog;

		// Preset to -1 for the same reason as in GetUserDataRequest.
		skySaveUserDataRequest.SaveUserDataSerialNum = -1;
		try {
			SkySaveUserData saveUserData = new SkySaveUserData();
			saveUserData.a_userid = GetUserId();
			saveUserData.b_dataKey = dataKey;
			saveUserData.c_rawData = newdata;

			ReflectSerialize ss = new ReflectSerialize();
			if (ss.Serialize(saveUserData, sendpackage)) {
				skySaveUserDataRequest.SaveUserDataSerialNum = SkyProcessor.getInstance()
						.sendDefault(sendpackage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return skySaveUserDataRequest.SaveUserDataSerialNum;
	}


	// error Handler
	@Override
	public void onSkyError(int serialNum, int errorCode) {
		// A listener that is only a SkyDataListener gets no error callback. A SkyResultListener
		// receives the serial number with errorCode as the result, and any exception it throws is
		// caught here.
		if(this.receiver!= null && this.receiver instanceof SkyResultListener) {
			try {
				((SkyResultListener)receiver).onSkyResult(serialNum, errorCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// received Handler
	@Override
	public void onSkyMessageReceive(SkyMessage message) {
		// Clearing first means a null message or an empty body still reaches the listener, with
		// serialNum -1 and no data.
		ClearResponse();
		if (message != null) {
			byte[] bodydata=  message.getSerializedData();
			if (bodydata != null) {
				skyResData.serialNum = message.getSkyHeader().getSerialNum();
				// The result of unSerialize is ignored. On failure the listener still gets the
				// serial number, just without a data entry.
				unSerialize(bodydata, bodydata.length);
			}
		}
		WLog2.log(AppContextHolder.getApplicationContext(), WLog2.LogLevel.WARN,"NewsCmd", "receiver=" + (receiver == null));
		// The listener receives the same CallbackData object on every reply, and its contents are
		// replaced by the next reply.
		if(receiver != null)
			receiver.onSkyData(skyResData);
	}

	@Override
	public boolean unSerializeBody(byte[] bodydata, int pos, int length) {

		// A null model, a null body or a zero length returns false and adds nothing to data.
		if (modelObj == null || bodydata == null || length == 0)
			return false;

		boolean bsucess = false;
		PacketStream packetStream = new PacketStream(bodydata, pos, length,
				false);
		try {
			// Only arrays under 200 bytes are logged, and the whole array is checked, not the
			// length argument.
			if(bodydata.length<200)
				WLog2.log(AppContextHolder.getApplicationContext(), WLog2.LogLevel.WARN,"NewsCmd","新闻反序列化MyAccount=" + (JsonUtil.bytesToString(bodydata)));

			Object resobj = new ReflectController(packetStream, pos, length)
					.copy(modelObj);
			// Each successful call adds one decoded object.
			skyResData.data.add(resobj);
			bsucess = true;
		} catch (Exception e) {
			bsucess = false;
			e.printStackTrace();
			WLog2.log(AppContextHolder.getApplicationContext(), WLog2.LogLevel.WARN,"NewsCmd","新闻反序列化异常=" + e.getMessage());
		} finally {
			packetStream.close();
		}
		return bsucess;
	}
}
