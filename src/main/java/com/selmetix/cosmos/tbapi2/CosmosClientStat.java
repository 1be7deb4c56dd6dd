/*
 * Holds a snapshot of one client connection's statistics: traffic byte and packet counters,
 * subscription counts, the TS address, the connect time and the subscribed service list. All
 * fields are public and mutable, so whoever fills them also owns them; the class only formats them
 * for display.
 */
package com.selmetix.cosmos.tbapi2;

public class CosmosClientStat {
    public int recv_byte = 0;
    public int recv_pack = 0;
    public int send_byte = 0;
    public int send_pack = 0;
    public int querys = 0;       /** 累计Query数 */
    public int active_subs = 0;  /** 当前有效的订阅数 */
    public int pause_subs = 0;   /**当前暂停的订阅数 */
    public int c_subs = 0;       /**当前的Tick订阅数 */
    public int m_subs = 0;       /**当前的Min订阅数*/
    public String as_addr;       /**TS地址 */
    public String con_time;      /**连接上TS的时间 */
    public String svc_info;      /** 当前订阅的服务列表*/

    @Override
    public String toString() {
        // The nine counters are appended with no separator between them, e.g.
        // "recv_byte:10recv_pack:2send_byte:...". The three string fields then each go on their
        // own CRLF-separated line, and a null string field prints as "null".
        return new StringBuilder(512)
                .append("recv_byte:").append(recv_byte)
                .append("recv_pack:").append(recv_pack)
                .append("send_byte:").append(send_byte)
                .append("send_pack:").append(send_pack)
                .append("active_subs:").append(active_subs)
                .append("pause_subs:").append(pause_subs)
                .append("querys:").append(querys)
                .append("c_subs:").append(c_subs)
                .append("m_subs:").append(m_subs)
                .append("\r\n")
                .append("as_addr:").append(as_addr)
                .append("\r\n")
                .append("con_time:").append(con_time)
                .append("\r\n")
                .append("svc_info:").append(svc_info)
                .toString();
    }
}
