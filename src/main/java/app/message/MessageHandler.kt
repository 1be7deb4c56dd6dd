package app.message

/**
 * 如果 handleMessage 返回true，则认为这个消息已经处理完了，会直接返回
 */
abstract class MessageHandler {
    /**
     * 处理当前 module 的消息
     * @param msgSn
     * @param bytes - 消息数据
     * @param extension
     * @return  true 消息已处理完
     */
    abstract fun handleMessage(msgSn: String, bytes: ByteArray, extension: String): Boolean
}
