package sky.codec;

/**
 * 解析状态类
 */
public class ParseState {
    /**
     * 当前解析位置
     */
    public int position;
    /**
     * 类型标志
     */
    public byte type;
    /**
     * 是否加密
     */
    public boolean encrypted;
    /**
     * 是否压缩
     */
    public boolean compressed;
    /**
     * 是否有效
     */
    public boolean valid;
    /**
     * 默认解析限制
     */
    public static int defaultLimit = 10;
    /**
     * 解析状态标志
     */
    public int flags;
}
