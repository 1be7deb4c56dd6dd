/*
 * Describes an outgoing request: its timeout, command and headers, an encode step, and serialize,
 * which in DefaultRequest must run before getSerializedBytes returns the packet.
 */
package sky.protocol.codec;

import com.selmetix.sky.api.data.MessageHeader;
import com.selmetix.sky.api.data.SkyHeader;
import com.selmetix.sky.utils.DesUtils;

public interface SkyRequest {

    long getTimeout();

    /**
     * 主命令Id
     */
    int getCommand();

    /**
     * 加密消息
     */
    void encode(boolean desEncrypt, DesUtils desUtils, byte messageDesType);

    byte[] getSerializedBytes();

    boolean isEncode();

    /**
     * 消息体
     */
    byte[] getBody();

    /**
     * 系统类型
     */
    int getAppClass();

    MessageHeader getMessageHeader();


    SkyHeader getSkyHeader();


    /**
     * 序列化
     */
    void serialize();
}
