package sky.data.model;

import sky.protocol.codec.PacketStream;

/**
 * 游标数据监听接口
 * 用于在游标数据就绪时接收通知
 */
public interface RowListener {
    /**
     * 当游标数据就绪时调用
     * @param query 查询数据流
     */
    void onRowReady(PacketStream query);
}
