package sky.protocol.codec;

/**
 * 结果信息
 */
public class ResultInfo2 {

    /**
     * 状态码, 2byte, (-1<<15) ~ (1<<15 -1)
     */
    public short code;
    /**
     * 描述信息
     */
    public String message;

    /**
     * get 状态码, 2byte, (-1<<15) ~ (1<<15 -1)
     */
    public short getCode() {
        return code;
    }

    /**
     * get 描述信息
     */
    public String getMessage() {
        return message;
    }


    /**
     * set 状态码, 2byte, (-1<<15) ~ (1<<15 -1)
     */
    public void setCode(short code) {
        this.code = code;
    }

    /**
     * set 描述信息
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
