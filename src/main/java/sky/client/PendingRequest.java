/*
 * Holds one outgoing message with its request id, listener, error code, two flags and an optional
 * mock key, and routes the outcome back to the caller. A response goes through onMessage, which
 * hands it to the listener and then, when message debugging is on and a mock key is set, records
 * it with saveMockData. Errors reach the listener through onError only if it is a
 * SkyErrorListener.
 */
package sky.client;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.log.log1.Logger;
import com.selmetix.log.log2.WLog2;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.SkyMessage;

import app.bridge.AppContext;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyMessageListener;
import app.util.JsonUtil;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;

public class PendingRequest {
    public final int requestId;
    /**
     * Read by isCompleted and written by setCompleted; the field named isCompleted is the one
     * behind isRetry and setRetry.
     */
    public boolean retry = false;
    public int errorCode;
    public boolean isCompleted;
    public String mockKey;
    public SkyMessageListener callback;
    public SkyMessage message;

    public PendingRequest(int requestId, SkyMessage skyMessage) {
        System.currentTimeMillis();
        this.requestId = requestId;
        this.message = skyMessage;
    }

    public SkyMessage getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isCompleted() {
        return retry;
    }

    public boolean isRetry() {
        return isCompleted;
    }

    public void onError(int errorCode, int requestId) {
        // A listener that is not a SkyErrorListener gets no error callback, so the error is
        // dropped.
        if (this.callback != null && callback instanceof SkyErrorListener) {
            SkyErrorListener errorListener = (SkyErrorListener) this.callback;
            errorListener.onSkyError(errorCode, requestId);
        }
    }

    public void onMessage(SkyMessage message) {
        if (callback != null) {
            // A throwing listener is logged instead of propagated, so the mock data below is still
            // saved.
            try {
                callback.onSkyMessageReceive(message);
            } catch (Throwable throwable) {
                Logger.getInstance().logThrowable(throwable);
            }
        }
        saveMockData(message);
    }

    // Writes the response into mock files under the log directory while message debugging is on.
    public final void saveMockData(SkyMessage message) {
        if (SkyInitApi.isMessageDebugger() &&
            !TextUtils.isEmpty(mockKey)) {
            String mockCommandTag = "MOCK_" + message.getAppClass();
            // Subtracts the request's app class shifted left by 20 from its command. A command
            // built as (appClass << 20) + commandId, as SkyRouter.buildRequest does, leaves the
            // commandId: app class 3 and command 3145745 give 17, so the tag is MOCK_3_17 when the
            // response's app class is also 3.
            mockCommandTag += "_" + (this.message.getCommand() - (this.message.getAppClass() << 20));
            String mockFile = WLog2.getLogTopDir(AppContext.application) + "/" + mockCommandTag + ".json";

            // Raw response bytes go to a file named tag@md5(mockKey), so each distinct key gets
            // its own file and a repeated key overwrites it.
            String mockSkyFile = mockCommandTag + "@" + EncryptUtils.encryptMD5ToString(mockKey);
            byte[] mockSkyContent = message.getSerializedData();
            FileIOUtils.writeFileFromBytesByStream(WLog2.getLogTopDir(AppContext.application) + "/" + mockSkyFile, mockSkyContent);

            // The per-command index tag.json is read, merged and rewritten whole, mapping each
            // saved file name to its mock key; an empty or unparsable file starts a fresh object.
            String fileContent = FileIOUtils.readFile2String(mockFile);
            JSONObject jsonObject = JsonUtil.parseJson(TextUtils.isEmpty(fileContent) ? "{}" : fileContent);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(mockSkyFile, mockKey);
            FileIOUtils.writeFileFromString(mockFile, jsonObject.toJSONString(), false);
        }
    }

    public void setCompleted(boolean completed) {
        this.retry = completed;
    }

    public void setRetry(boolean retry) {
        this.isCompleted = retry;
    }

    public void setMockKey(String mockKey) {
        this.mockKey = mockKey;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setCallback(SkyMessageListener callback) {
        this.callback = callback;
    }
}
