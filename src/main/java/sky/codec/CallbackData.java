/*
 * Holds the parsed fields of one callback message: a raw list of field values, a column string, a
 * name-to-index map, a total count, and a serial number that stays -1 unless assigned.
 */
package sky.codec;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SkyCallback数据结构
 * 存储消息解析后的字段数据和列名映射信息
 */
public class CallbackData {
    /**
     * 字段数据列表
     */
    public ArrayList data = new ArrayList<>();
    /**
     * 列名字符串
     */
    public String columns;
    /**
     * 列名到索引的映射
     */
    public HashMap<String, Integer> nameMap;
    /**
     * 总记录数
     */
    public int totalCount;
    /**
     * 序列号，默认-1
     */
    public int serialNum=-1;

    @Override
    public String toString() {
        // A null nameMap prints as null rather than throwing, but data is printed directly and
        // must be non-null here.
        return "SkyCallbackData{" +
                "data=" + data.toString() +
                ", totalCount=" + totalCount +
                ", SerialNum=" + serialNum +
                ", nameMap=" + (nameMap == null ? null : nameMap.toString()) +
                ", colums='" + columns + '\'' +
                '}';
    }
}
