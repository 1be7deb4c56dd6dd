/*
 * Describes an incoming response: setBuffer takes the raw bytes, unSerialize parses them with the
 * given DesUtils and type and reports whether it succeeded, and the accessors expose the parsed
 * parts.
 */
package sky.protocol.codec;

import com.selmetix.sky.api.data.MessageHeader;
import com.selmetix.sky.api.data.SkyHeader;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.utils.DesUtils;

public interface SkyResponse {


    byte[] getBodyBytes();

    /**
     * 获取消息头
     */
    MessageHeader getMessageHeader();

    /**
     * 获取应用头
     */
    SkyHeader getSkyHeader();

    /**
     * 设置消息/应用头/消息体 内容
     */
    void setBuffer(byte[] bytes);

    /**
     * 解析消息并反序列化
     */
    boolean unSerialize(DesUtils desUtils, byte desType);


    /**
     * 创建消息对象
     */
    SkyMessage createSkyMessage();
}
