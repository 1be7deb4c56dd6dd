package sky.callback.holder;

/**
 * 响应字段存储类
 * 存储解析后的响应字段信息
 * 包含字段名称数组和名称表信息
 */
public class ResponseFields {
    /**
     * 字段名称数组
     */
    public String[] names;
    
    /**
     * 字段名称表
     */
    public String[][] nameTable;
}
