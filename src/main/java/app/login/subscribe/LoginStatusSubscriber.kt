/*
 * Watches the Sky session for login-status pushes and reports when the current session has been
 * pushed out. scheduleSubscribe opens a subscription cursor five seconds later and registers this
 * object as its row listener. Each arriving row goes through onRowReady, then
 * ComplexSubscribeParser, then processPacket, which folds every value into one SubValueModel
 * through parseSubValue. handleLoginStatus then decides whether this session was pushed out. If it
 * was, the subscription is torn down asynchronously, and 100 ms later the UI thread calls
 * SkyProcessor.onRange(4, error). subIndex and subId are shared between subscribe and unsubscribe
 * and hold -1 while nothing is subscribed.
 */
package app.login.subscribe

import android.text.TextUtils
import app.log.LogHelper
import app.subscribe.ComplexSubscribeParser
import app.util.JsonUtil
import app.util.ThreadHelper
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.log.log1.Logger
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.login.subscribe.SubValueModel
import com.selmetix.sky.utils.NumberUtils
import com.selmetix.sky.utils.Threading
import sky.data.model.RowListener
import sky.protocol.codec.PacketStream
import java.util.concurrent.TimeUnit

object LoginStatusSubscriber : RowListener {
    private val threading = Threading()
    /**
     * Both fields are set in subscribe and reset to -1 by unsubscribe.
     */
    private var subIndex = -1
    private var subId = -1

    fun scheduleUnsubscribe() {
        ThreadHelper.runAsyncQuiet {
            unsubscribe()
        }
    }

    fun scheduleSubscribe() {
        ThreadHelper.runDelayedAsync({
            subscribe()
        }, 5, TimeUnit.SECONDS)
    }

    private fun subscribe() {
        val subMsg = PushMessage()
        subMsg.type = (-5526).toShort()
        subMsg.addValue(SkyProcessor.getInstance().userId.toString() + "")
        Logger.getInstance().logInfo(
            "subscribe",
            " LoginStatus 登录踢出监听  sub_class = 0"
        )
        val c = SkyProcessor.getInstance().sessionObj
        subIndex = c.allocateSerialNum(0.toByte())
        val channelInfo = c.getChannelInfo(subIndex)!!
        // The channel's current size becomes the subscription id, and that same number keys the
        // listener cursor, the message index and the lookup below.
        subId = channelInfo.size
        channelInfo.openCursor(subId).setListener(this)
        subMsg.index = subId
        // subMsg.index was just set to subId, so this reopens the same cursor to load the user-id
        // request.
        channelInfo.openCursor(subMsg.index)
            .putItems(subMsg.type, subMsg.values)
        channelInfo.openTable(subId).remove((4002).toShort())
        channelInfo.lookup(subId)
    }

    private fun unsubscribe() {
        val c = SkyProcessor.getInstance().sessionObj
        // The safe call skips the select when subIndex has no channel, for example before any
        // subscribe; the fields are reset either way.
        c.getChannelInfo(subIndex)?.select(subId)
        subIndex = -1
        subId = -1
    }

    private fun sendErrorCode(errorCode: Int) {
        SkyProcessor.getInstance().onRange(4, errorCode)
    }

    override fun onRowReady(packet: PacketStream?) {
        val subscribeParser =
            ComplexSubscribeParser()
        // Rows that fail to parse are dropped, and exceptions are printed and swallowed, so one
        // bad packet does not reach the caller of onRowReady.
        try {
            subscribeParser.reader = packet
            if (!subscribeParser.parse()) {
                return
            }
            // Rows are handled one at a time, so concurrent deliveries cannot interleave their
            // parsing and kick-out checks.
            synchronized(threading) {
                processPacket(
                    subscribeParser
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun processPacket(subscribeParser: ComplexSubscribeParser) {
        // One model is built per packet; parseSubValue assigns its fields, so a later 4002 value
        // overwrites an earlier one.
        val subValueModel =
            SubValueModel()
        for (i in 0 until subscribeParser.itemCount) {
            val pushMessage = subscribeParser.getItem(i)
            val indicatorId: Int = pushMessage.id.toInt()
            val values = pushMessage.values
            for (j in values.indices) {
//                处理该级别下各种指标值
                parseSubValue(subValueModel, indicatorId, values.elementAt(j) as String)
            }
        }
        handleLoginStatus(subValueModel)
    }

    //        处理登录挤出
    private fun handleLoginStatus(subValueModel: SubValueModel?) {
        if (subValueModel == null) {
            return
        }
        if (TextUtils.isEmpty(subValueModel.msgcode)) {
            return
        }
        // Only these two message codes can end the session; every other code is ignored.
        val isNeedBreak =
            "1002007" == subValueModel.msgcode || "1002008" == subValueModel.msgcode
        if (isNeedBreak) {
            Logger.getInstance().logInfo(
                "sky_login",
                "LOGIN_STATUS_PUSH SubValueModel.id=" + subValueModel.sessionid
            )
            Logger.getInstance().logInfo(
                "sky_login",
                "LOGIN_STATUS_PUSH SkyProcessor currentId =" + SkyProcessor.getInstance().sessionId
            )
            var error = -1
            var isKickedOut = false
            // Example: the pushed sessionid equals the current one, so error 4 is reported; an
            // empty sessionid gives error 5; any other sessionid leaves isKickedOut false and the
            // push is ignored.
            if (!TextUtils.isEmpty(subValueModel.sessionid) && subValueModel.sessionid == SkyProcessor.getInstance().sessionId) {
                error = 4
                isKickedOut = true
            }
            if (TextUtils.isEmpty(subValueModel.sessionid)) {
                error = 5
                isKickedOut = true
            }
            //            非当前会话的推送不处理
            if (!isKickedOut) {
                return
            }
            //            停止监听
            scheduleUnsubscribe()
            //            返回登陆信息
            ThreadUtils.runOnUiThreadDelayed({
                sendErrorCode(error)
            }, 100)
        }
    }

    private fun parseSubValue(subValueModel: SubValueModel, i: Int, value: String) {
        LogHelper.debug(
            "LOGIN_STATUS_PUSH",
            "indicatorId=$i indicatorValue=$value"
        )
        when (i) {
            4002 -> {
                subValueModel.item = JsonUtil.parseObject(
                    value,
                    SubValueModel.Item::class.java
                )
                if (subValueModel.item != null && !TextUtils.isEmpty(subValueModel.item.Content)) {
                    val content: String = subValueModel.item.Content
                    // Example: Content "{msgcode=1002007,action=x}" loses its braces and splits
                    // into "msgcode=1002007" and "action=x". This form never sets sessionid, so
                    // handleLoginStatus takes the empty-sessionid path.
                    val kvs = content.replace("{", "").replace("}", "").split(",").toTypedArray()
                    if (kvs.isNotEmpty()) {
                        for (kv in kvs) {
                            if (kv.startsWith("msgcode=")) {
                                subValueModel.msgcode = kv.replace("msgcode=", "")
                            } else if (kv.startsWith("action=")) {
                                subValueModel.action = kv.replace("action=", "")
                            } else if (kv.startsWith("sectorid=")) {
                                subValueModel.sectorid = kv.replace("sectorid=", "")
                            } else if (kv.startsWith("cmdid=")) {
                                // Passes 0 as the fallback value for an unparsable cmdid.
                                subValueModel.cmdid =
                                    NumberUtils.valueOfInt(kv.replace("cmdid=", ""), 0)
                            }
                        }
                    }
                    // Falls back to JSON when the key=value pass found nothing. For example,
                    // Content {"msgcode":"1002008","sessionid":"s1"} splits into items like
                    // "msgcode":"1002008" that match no prefix, so all three fields stay empty.
                    if (TextUtils.isEmpty(subValueModel.msgcode) && subValueModel.cmdid == 0 && TextUtils.isEmpty(
                            subValueModel.action
                        )
                    ) {
                        val jsonObject =
                            JsonUtil.parseJsonObject(subValueModel.item.Content) ?: return
                        subValueModel.msgcode = jsonObject["msgcode"] as String?
                        subValueModel.action = jsonObject["action"] as String?
                        subValueModel.sessionid = jsonObject["sessionid"] as String?
                        subValueModel.cmdid = (jsonObject["cmdid"] as Int?) ?: 0
                    }
                }
            }
        }
    }

}
