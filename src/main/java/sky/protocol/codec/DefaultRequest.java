/*
 * Wraps a SkyMessage as an outgoing request and forwards most queries to it. serialize lays the
 * message out as one packet: a 28-byte message header, then a 20-byte application header, then the
 * body. It stores the packet in serialized, which getSerializedBytes returns; before serialize
 * runs, getSerializedBytes returns an empty array.
 */
package sky.protocol.codec;

import com.selmetix.sky.api.data.MessageHeader;
import com.selmetix.sky.api.data.SkyHeader;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.utils.DesUtils;

public class DefaultRequest implements SkyRequest {
    /**
     * 内容的序列化内容 message header+sky header+body
     */
    public byte[] serialized;
    /**
     * 请求的Message消息
     */
    public SkyMessage requestMessage;

    /**
     * Marks the wrapped message as a request during construction, so the message itself is changed
     * as soon as a request object wraps it.
     */
    public DefaultRequest(SkyMessage message) {
        this.requestMessage = message;
        message.setRequest();
    }

    @Override
    public long getTimeout() {
        return requestMessage.getTimeout();
    }

    @Override
    public int getCommand() {
        return requestMessage.getCommand();
    }

    @Override
    public void encode(boolean b, DesUtils desUtils, byte messageDesType) {
        requestMessage.encode(b, desUtils, messageDesType);
    }

    @Override
    public byte[] getSerializedBytes() {
        if (serialized != null) {
            return serialized;
        } else {
            //尚未序列化
            return new byte[0];
        }
    }

    @Override
    public boolean isEncode() {
        return requestMessage.isEncode();
    }

    @Override
    public byte[] getBody() {
        return requestMessage.getBodyBytes();
    }

    @Override
    public int getAppClass() {
        return requestMessage.getAppClass();
    }

    @Override
    public MessageHeader getMessageHeader() {
        return requestMessage.getMessageHeader();
    }

    @Override
    public SkyHeader getSkyHeader() {
        return requestMessage.getSkyHeader();
    }

    /**
     * 序列化
     */
    @Override
    public void serialize() {
        int bodyLength = requestMessage.getBodySize();
        MessageHeader messageHeader = getMessageHeader();
        //计算出消息总长度  body长度+48
        //48  = 28(消息头长度)+20(应用头长度)
        messageHeader.setMessageLen(bodyLength + 48);
        serialized = new byte[messageHeader.getMessageLen()];

        //消息头序列化到这个序列化数组中
        messageHeader.serialize(serialized);
        getSkyHeader().serialize(serialized, 28);
        //消息体序列化
        if (bodyLength > 0) {
            // The byte count is the total minus both headers, which is bodyLength again; an empty
            // body leaves a packet that holds only the two headers.
            requestMessage.serializeBody(serialized, 48, messageHeader.getMessageLen() - 28 - 20);
        }
    }

    @Override
    public String toString() {
        return requestMessage == null ? "SkyDefaultRequest{" + "requestMessage=" + null + '}' : "SkyDefaultRequest{" + "requestMessage=" + requestMessage.toCommandString() + '}';
    }
}
