package sky.codec;

import app.net.ServerNameHolder;
import app.sky.listener.SkyMessageListener;

/**
 * Sky2 数据包结构。
 * <p>
 * 定义通信协议的数据包格式。
 */
public class Packet {
    /**
     * 数据包数据
     */
    public byte[] body;

    /**
     * 信令即命令号
     */
    public int commandId;
    /**
     * 应用类别
     */
    public int appClass;
    /**
     * 数据包体长度
     */
    public int bodysize;
    /**
     * 接收回调
     */
    public SkyMessageListener receive;

    /**
     * 模拟请求key
     */
    public String mockKey;
    /**
     * 日志标记
     */
    public ServerNameHolder skylog;
}
