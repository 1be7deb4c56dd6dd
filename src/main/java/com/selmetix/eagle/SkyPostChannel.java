/*
 * Turns tracking events into user-action records and sends them over the Sky connection as one
 * binary request per batch. postEvent builds a single record from a map through buildFromMap,
 * while postContents parses encoded strings through transToData and sends them in batches of up to
 * 1000. Both paths funnel into sendBatch, which serializes the records and posts them to
 * SkyProcessor with this object as the receiver. Results reach the caller only through the
 * optional PostCallback, where -1 from sendBatch means failure.
 */
package com.selmetix.eagle;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;

import app.base.device.DeviceInfo;
import app.base.log.core.Logger;
import app.base.sky.SkyLogger;
import app.base.sky.listener.SkyMessageReceiver;
import app.base.sky.packet.SkyRequest;
import app.base.sky.protocol.stream.SkyStreamWriter;
import app.base.track.PostChannel;
import app.base.track.TrackConfig;
import app.base.track.TrackUtils;
import app.base.util.state.AppState;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SkyPostChannel extends PostChannel implements SkyMessageReceiver {
    /**
     * Wraps one record in a list so it goes through the same checks and serialization as a batch.
     */
    public final int sendSingle(UserActionData userActionData) {
        ArrayList<UserActionData> arrayList = new ArrayList<>();
        arrayList.add(userActionData);
        return sendBatch(arrayList);
    }

    /**
     * Returns -1 without sending when the app state isn't ready, the list is null or empty, Sky
     * isn't connected or no network is available; otherwise it returns whatever postRequest
     * returns.
     */
    public final int sendBatch(ArrayList<UserActionData> arrayList) {
        if (!AppState.isReady()) {
            return -1;
        }
        if (arrayList == null || arrayList.size() <= 0 || !SkyProcessor.getInstance().isConnected()
                || !TrackUtils.isNetworkAvailable(TrackConfig.getContext())) {
            return -1;
        }
        SkyStreamWriter skyStreamWriter = new SkyStreamWriter();
        try {
            // Record and parameter counts are written as shorts, so a count above 32767 would
            // wrap; postContents keeps its batches at 1000.
            skyStreamWriter.writeShort((short) arrayList.size());
            Iterator<UserActionData> it = arrayList.iterator();
            while (it.hasNext()) {
                UserActionData next = it.next();
                // Each record starts with a -1 marker byte, then time, action, terminal type and a
                // parameter count followed by the parameters, each also prefixed with -1.
                skyStreamWriter.writeByte((byte) -1);
                skyStreamWriter.writeLong(next.actionTime);
                skyStreamWriter.writeString(next.action);
                skyStreamWriter.writeString(next.terminalType);
                ParamItem[] paramItemArr = next.params;
                if (paramItemArr != null && paramItemArr.length != 0) {
                    skyStreamWriter.writeShort((short) paramItemArr.length);
                    int i = 0;
                    while (true) {
                        ParamItem[] params = next.params;
                        if (i >= params.length) {
                            break;
                        }
                        // transToData leaves slots null for malformed items, so these are filled
                        // with empty name/value pairs to keep the written count equal to the array
                        // length.
                        if (params[i] == null) {
                            params[i] = new ParamItem("", "");
                        }
                        skyStreamWriter.writeByte((byte) -1);
                        skyStreamWriter.writeString(next.params[i].paramName);
                        skyStreamWriter.writeString(next.params[i].paramValue);
                        i++;
                    }
                } else {
                    // A null or empty parameter array still writes a zero count, so every record
                    // carries a count field.
                    skyStreamWriter.writeShort((short) 0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        SkyRequest request = new SkyRequest();
        // Fixed application class and command ids are set on every request, and this object is
        // registered as its receiver.
        request.appClass = 1010;
        request.commandId = 850;
        byte[] body = skyStreamWriter.toByteArray();
        request.body = body;
        request.bodysize = body.length;
        request.receive = this;
        request.skylog = new SkyLogger("SkyPostChannel");
        return SkyProcessor.getInstance().postRequest(request);
    }

    public final UserActionData transToData(String str) {
        String[] items;
        if (str == null) {
            Logger.debug(TrackConfig.TAG, " SkyPostChannel transToData item  null");
            return null;
        }
        if (TrackConfig.getFuncId() == null) {
            Logger.debug(TrackConfig.TAG, " SkyPostChannel transToData getFunc_ID == null");
            return null;
        }
        if (!str.contains("@&@")) {
            items = new String[]{str};
        } else {
            items = str.split("@&@");
        }
        UserActionData userActionData = new UserActionData();
        userActionData.actionTime = TrackUtils.currentTime();
        userActionData.action = TrackConfig.getFuncId();
        userActionData.terminalType = DeviceInfo.getInstance().getTerminalType();
        userActionData.params = new ParamItem[items.length];
        for (int i = 0; i < items.length; i++) {
            // indexOf > 0 requires a non-empty name before the separator; an item like "&@&1", or
            // "a&@&" whose empty trailing value split drops, leaves its slot null.
            if (items[i] != null && items[i].indexOf("&@&") > 0) {
                String[] split = items[i].split("&@&");
                if (split.length > 1) {
                    userActionData.params[i] = new ParamItem(split[0], split[1]);
                }
            }
        }
        return userActionData;
    }

    /**
     * Builds one record from a map, with the given string stored first as parameter "key" and each
     * map entry after it; a null or empty map yields null. For example str "e" and map {a=1} give
     * params (key,e), (a,1).
     */
    public final UserActionData buildFromMap(String str, Map map) {
        if (map != null && map.keySet().size() != 0) {
            Object[] array = map.keySet().toArray();
            UserActionData userActionData = new UserActionData();
            userActionData.actionTime = TrackUtils.currentTime();
            userActionData.action = TrackConfig.getFuncId();
            userActionData.terminalType = DeviceInfo.getInstance().getTerminalType();
            try {
                userActionData.params = new ParamItem[array.length + 1];
                userActionData.params[0] = new ParamItem("key", str);
                for (int i = 0; i < array.length; i++) {
                    Object value = map.get(array[i]);
                    // Null map values are sent as empty strings.
                    if (value == null) {
                        value = "";
                    }
                    ParamItem[] paramItemArr = userActionData.params;
                    int index = i + 1;
                    String name = array[i].toString();
                    String text = value.toString();
                    paramItemArr[index] = new ParamItem(name, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userActionData;
        }
        return null;
    }

    /**
     * Errors from Sky are ignored and replies are only logged, so delivery results come solely
     * from postRequest's return value.
     */
    @Override
    public void onSkyError(int code, int subCode) {
    }

    @Override
    public void onSkyMessageReceive(SkyMessage skyMessage) {
        Logger.info(TrackConfig.TAG, "onSkyMessageReceive");
    }

    /**
     * Sends one map-based event; the callback gets onSuccess only when sendSingle returns
     * something other than -1, and onFailed for a null or empty map, a null record or a failed
     * send.
     */
    @Override
    public void postEvent(String str, Map map, PostChannel.PostCallback callback) {
        if (map != null && map.keySet().size() != 0) {
            UserActionData userActionData = buildFromMap(str, map);
            if (userActionData == null) {
                Logger.debug(TrackConfig.TAG, " SkyPostChannel postEvent HashMap UserActionData is null");
                if (callback != null) {
                    callback.onFailed();
                    return;
                }
                return;
            }
            if (sendSingle(userActionData) == -1) {
                Logger.debug(TrackConfig.TAG, " SkyPostChannel postEvent HashMap send fail");
                if (callback != null) {
                    callback.onFailed();
                    return;
                }
                return;
            } else if (callback != null) {
                callback.onSuccess();
                return;
            } else {
                return;
            }
        }
        Logger.debug(TrackConfig.TAG, " SkyPostChannel postEvent HashMap map is null");
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void postContents(String[] contents, PostChannel.PostCallback callback) {
        if (contents == null || contents.length == 0) {
            Logger.debug(TrackConfig.TAG, " SkyPostChannel postEvent content content is null");
            if (callback != null) {
                callback.onFailed();
                return;
            }
            return;
        }
        // Records are flushed each time the list reaches 1000 and the remainder is sent after the
        // loop; with 2500 valid strings that is batches of 1000, 1000 and 500.
        ArrayList<UserActionData> arrayList = new ArrayList<>();
        int length = contents.length;
        int i = 0;
        int result = -1;
        // failed remembers any full batch that returned -1, because result is overwritten by later
        // batches.
        boolean failed = false;
        while (i < length) {
            UserActionData transToData = transToData(contents[i]);
            if (transToData != null) {
                arrayList.add(transToData);
            }
            if (arrayList.size() >= 1000) {
                result = sendBatch(arrayList);
                failed |= result == -1;
                arrayList.clear();
            }
            i++;
        }
        if (arrayList.size() > 0) {
            result = sendBatch(arrayList);
        }
        // result stays -1 if no batch was sent, for example when every string parsed to null, so
        // that case also reports failure.
        if (result == -1 || failed) {
            if (callback != null) {
                callback.onFailed();
            }
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    public static class ParamItem implements Serializable {
        public String paramName;
        public String paramValue;

        public ParamItem(String str, String str2) {
            this.paramName = str;
            this.paramValue = str2;
        }
    }

    /**
     * One tracked action as written by sendBatch: the time, action id, terminal type and its
     * parameters.
     */
    public static class UserActionData implements Serializable {
        public String action;
        public long actionTime;
        public ParamItem[] params;
        public String terminalType;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("UserActionData: actionTime = ");
            sb.append(this.actionTime);
            sb.append("; action = ");
            sb.append(this.action);
            sb.append("; terminalType = ");
            sb.append(this.terminalType);
            sb.append("; params : ");
            // params is iterated directly, so toString expects a non-null array of non-null items.
            for (ParamItem paramItem : this.params) {
                sb.append(" paramName=");
                sb.append(paramItem.paramName);
                sb.append(";");
                sb.append(",paramValue=");
                sb.append(paramItem.paramValue);
            }
            return sb.toString();
        }
    }
}
