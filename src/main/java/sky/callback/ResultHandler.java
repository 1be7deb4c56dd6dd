package sky.callback;

/**
 * 响应处理器
 * 子类可以重写这些方法来实现自定义的数据处理逻辑
 *
 */
public class ResultHandler {

    /**
     * 处理状态码
     * @param code 状态码
     */
    public void onCode(int code) {
        // 子类可以重写此方法来处理状态码
    }

    /**
     * 处理文本数据
     * @param data 文本数据
     */
    public void onText(String data) {
        // 子类可以重写此方法来处理文本数据
    }

    /**
     * 处理JSON数据
     * @param data JSON数据
     */
    public void onData(String data) {
        // 子类可以重写此方法来处理JSON数据
    }


}
