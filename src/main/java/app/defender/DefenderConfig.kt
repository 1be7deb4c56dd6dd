package app.defender

/**
 * When isEnabled is false, setConfig registers no status listener.
 */
interface DefenderConfig {

    /** 应用ID */
    val appId: String

    /** 渠道 */
    val channel: String

    /** 会话ID */
    val sessionId: String

    /** Defender 模式 */
    val mode: Int

    /** Defender 服务地址 */
    val serverHost: String

    /** 是否启用Defender */
    val isEnabled: Boolean
}
